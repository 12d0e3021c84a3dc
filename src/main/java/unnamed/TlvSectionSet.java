package unnamed;

import java.util.List;

public class TlvSectionSet extends ApduSigningSession {
    private byte[] pinFileId = {0, 0};
    private byte[] signFileId = {0, 0};
    private byte[] certFileId = {0, 0};
    private byte[] caFileId = {0, 0};
    private byte[][] sections;

    public TlvSectionSet(List chunks) {
        super(chunks);
        // Array order decides which getter returns which chunk's data. initData comes from the
        // superclass, whose constructor has already run by this line.
        sections = new byte[][] {initData, pinFileId, signFileId, certFileId, caFileId};
        loadSlots(chunks, 1, sections);
    }

    @Override
    protected byte[] getFileId() {
        return pinFileId;
    }

    @Override
    protected byte[] getSelectData() {
        return signFileId;
    }

    @Override
    protected byte[] getCertFileData() {
        return certFileId;
    }

    @Override
    protected byte[] getCaFileData() {
        return caFileId;
    }
}
