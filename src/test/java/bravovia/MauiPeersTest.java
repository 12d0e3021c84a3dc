/*
 * Checks the log lines that the renderer and page-task peers write under the "MonoRuntime" tag
 * while they are being built. logged clears the shadow log, runs one construction and returns only
 * that construction's lines, so each assertion sees its own output. The first instance of a class
 * in this test logs a register line that names the Java class and then an activate line. Later
 * direct instances log only the activate line, and an anonymous subclass logs nothing.
 */
package bravovia;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import valmetia.GetPageAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MauiPeersTest {
    /**
     * Each managed type name in the log starts with this prefix and ends with ", AgreeAppMaui".
     */
    private static final String PREFIX = "AgreeAppMaui.Platforms.Android.Markup.Renderer.";

    /** The runtime stand-in's log lines while a peer is created. */
    private static List<String> logged(Runnable create) {
        // Clearing first drops lines from earlier constructions, so any register line seen here
        // comes from this call.
        ShadowLog.clear();
        create.run();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MonoRuntime"))
            lines.add(item.msg);
        return lines;
    }

    @Test
    public void eachPeerRegistersOnceAndActivatesWithItsConstructorOnlyForItsOwnClass() {
        Context context = RuntimeEnvironment.getApplication();
        AttributeSet attributes = Robolectric.buildAttributeSet().build();
        String entry = PREFIX + "BorderEntryRenderer, AgreeAppMaui";
        // The activate line gives the constructor's parameter types in the runtime's
        // assembly-qualified form, followed by the argument count.
        assertEquals(List.of("register " + entry + " for bravovia.BorderEntryRenderer",
                "activate " + entry + " (Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android) with 2 arguments"),
                logged(() -> new BorderEntryRenderer(context, attributes)));
        // An anonymous subclass is not the peer's own class, and the expected list is empty: no
        // activation and no second register line.
        assertEquals(List.of(), logged(() -> new BorderEntryRenderer(context, attributes) {}));

        String button = PREFIX + "HighlightButtonRenderer, AgreeAppMaui";
        assertEquals(List.of("register " + button + " for bravovia.HighlightButtonRenderer",
                "activate " + button + " (Android.Content.Context, Mono.Android) with 1 arguments"),
                logged(() -> new HighlightButtonRenderer(context)));
        // This is the second instance of the class, so only the activate line appears, with three
        // parameter types for three arguments.
        assertEquals(List.of("activate " + button + " (Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, System.Private.CoreLib) with 3 arguments"),
                logged(() -> new HighlightButtonRenderer(context, attributes, 0)));
        assertEquals(List.of(), logged(() -> new HighlightButtonRenderer(context) {}));

        String task = PREFIX + "PdfViews.PdfLibrarys.Pdfs.GetPageAsyncTask, AgreeAppMaui";
        assertEquals(List.of("register " + task + " for valmetia.GetPageAsyncTask", "activate " + task + " () with 0 arguments"),
                logged(() -> new GetPageAsyncTask()));
        assertEquals(List.of(), logged(() -> new GetPageAsyncTask() {}));
    }
}
