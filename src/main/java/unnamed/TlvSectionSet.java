package unnamed;

import java.util.List;

public class TlvSectionSet extends ApduSigningSession {
    private byte[] firstSection = {0, 0};
    private byte[] secondSection = {0, 0};
    private byte[] thirdSection = {0, 0};
    private byte[] fourthSection = {0, 0};
    private byte[][] sections;

    public TlvSectionSet(List chunks) {
        super(chunks);
        // Array order decides which getter returns which chunk's data. initData comes from the
        // superclass, whose constructor has already run by this line.
        sections = new byte[][] {initData, firstSection, secondSection, thirdSection, fourthSection};
        loadSlots(chunks, 1, sections);
    }

    @Override
    protected byte[] getFileId() {
        return firstSection;
    }

    @Override
    protected byte[] getSelectData() {
        return secondSection;
    }

    @Override
    protected byte[] getCertFileData() {
        return thirdSection;
    }

    @Override
    protected byte[] getCaFileData() {
        return fourthSection;
    }
}
