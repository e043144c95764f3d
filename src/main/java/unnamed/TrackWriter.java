/*
 * Tracks the current sample of one media track and writes that sample's encryption data to a
 * SampleOutput. Positions come from the track's sample table while inactive and from the current
 * fragment's runs while active. getTimestamp, advance and getSampleHolder all branch on that flag,
 * and reset clears the fragment state and every counter. writeSample asks getSampleHolder for the
 * encryption box, then writes a signal byte, the IV and optional subsample data.
 */
package unnamed;

public final class TrackWriter {
    public final SampleOutput output;
    public SampleTable track;
    public SampleDefaults format;
    public final ParseBuffer scratch;
    public final ParseBuffer dataBuffer;
    public final ParseBuffer headerBuffer;
    public final FragmentData sampleQueue;
    /**
     * Advanced by one on every advance call, whether or not the writer is active.
     */
    public int sampleIndex;
    /**
     * Current run within the fragment, paired with chunkSampleIndex as the offset inside that run;
     * both move only while active.
     */
    public int chunkIndex;
    public int chunkSampleIndex;
    public int runIndex;
    public boolean active;

    public TrackWriter(SampleOutput out, SampleTable track, SampleDefaults format) {
        this.output = out;
        this.track = track;
        this.format = format;
        this.sampleQueue = new FragmentData();
        this.scratch = new ParseBuffer();
        // One-byte buffer holding the signal byte written first for each sample.
        this.headerBuffer = new ParseBuffer(1);
        this.dataBuffer = new ParseBuffer();
        // The output receives the track format before any sample data is written.
        out.setFormat(track.trackInfo.format);
        this.reset();
    }

    public final void reset() {
        FragmentData fragment = this.sampleQueue;
        fragment.runCount = 0;
        fragment.nextDecodeTime = 0L;
        fragment.decodeTimeIncludesMoov = false;
        fragment.definesEncryption = false;
        fragment.encryptionNeedsFill = false;
        fragment.encryptionBox = null;
        this.sampleIndex = 0;
        this.chunkIndex = 0;
        this.chunkSampleIndex = 0;
        this.runIndex = 0;
        this.active = false;
    }

    public final long getTimestamp() {
        // Inactive reads take the track table entry for the sample, while active reads take the
        // fragment's time for the current run.
        return !this.active ? this.track.sampleTimes[this.sampleIndex] : this.sampleQueue.runTimes[this.chunkIndex];
    }

    /**
     * Writes the encryption signal byte, the initialization vector and, when needed,
     * the subsample data. Returns the number of bytes written.
     */
    public final int writeSample(int trackOutputIndex, int nalUnitLengthFieldLength) {
        EncryptionBox sampleHolder = this.getSampleHolder();
        if (sampleHolder == null) {
            return 0;
        }
        int ivSize = sampleHolder.ivSize;
        ParseBuffer ivData;
        // A non-zero ivSize means per-sample IVs are read from the fragment's encryption data;
        // otherwise the box's default IV is wrapped in dataBuffer and its length becomes ivSize.
        if (ivSize != 0) {
            ivData = this.sampleQueue.encryptionData;
        } else {
            byte[] defaultIv = sampleHolder.defaultIv;
            int sdkVersion = DeviceInfo.sdkVersion;
            ivData = this.dataBuffer;
            ivSize = defaultIv.length;
            ivData.data = defaultIv;
            ivData.limit = ivSize;
            ivData.position = 0;
        }

        FragmentData fragment = this.sampleQueue;
        int currentSample = this.sampleIndex;
        boolean subsampleEncrypted = fragment.definesEncryption && fragment.hasSubsampleEncryption[currentSample];
        boolean writeSubsampleData = subsampleEncrypted || nalUnitLengthFieldLength != 0;

        // The high bit flags subsample data and the low bits hold ivSize, so an 8-byte IV with
        // subsample data gives 128 | 8 = 136.
        this.headerBuffer.data[0] = (byte) ((writeSubsampleData ? 128 : 0) | ivSize);
        this.headerBuffer.setPosition(0);
        this.output.writeData(this.headerBuffer, 1, 1);
        this.output.writeData(ivData, ivSize, 1);
        if (!writeSubsampleData) {
            return ivSize + 1;
        } else if (!subsampleEncrypted) {
            // Builds a single-entry block: a count of 1 in bytes 0-1, nalUnitLengthFieldLength as
            // two bytes, then trackOutputIndex as four big-endian bytes, for 8 bytes, which equals
            // count * 6 + 2 for one entry.
            this.scratch.reset(8);
            byte[] data = this.scratch.data;
            data[0] = 0;
            data[1] = 1;
            data[2] = 0;
            data[3] = (byte) nalUnitLengthFieldLength;
            data[4] = (byte) (trackOutputIndex >> 24 & 255);
            data[5] = (byte) (trackOutputIndex >> 16 & 255);
            data[6] = (byte) (trackOutputIndex >> 8 & 255);
            data[7] = (byte) (trackOutputIndex & 255);
            this.output.writeData(this.scratch, 8, 1);
            return ivSize + 1 + 8;
        } else {
            ParseBuffer encryptionData = this.sampleQueue.encryptionData;
            int subsampleCount = encryptionData.readUnsignedShort();
            // Stepping back two bytes leaves the count at the read position, so it is copied out
            // together with the entries.
            encryptionData.skip(-2);
            // Each entry takes six bytes after a two-byte count, so 3 entries give 3 * 6 + 2 = 20
            // bytes.
            int subsampleDataLength = subsampleCount * 6 + 2;
            if (nalUnitLengthFieldLength != 0) {
                this.scratch.reset(subsampleDataLength);
                byte[] data = this.scratch.data;
                encryptionData.readBytes(data, 0, subsampleDataLength);
                // Only the first entry's two-byte value grows, and only in the scratch copy: 16
                // with a length field of 4 becomes 20, written back big-endian.
                int clearBytes = ((data[2] & 255) << 8 | data[3] & 255) + nalUnitLengthFieldLength;
                data[2] = (byte) (clearBytes >> 8 & 255);
                data[3] = (byte) (clearBytes & 255);
                encryptionData = this.scratch;
            }

            this.output.writeData(encryptionData, subsampleDataLength, 1);
            return ivSize + 1 + subsampleDataLength;
        }
    }

    public final boolean advance() {
        ++this.sampleIndex;
        if (!this.active) {
            return false;
        } else {
            int runSample = ++this.chunkSampleIndex;
            int[] runLengths = this.sampleQueue.runLengths;
            int run = this.chunkIndex;
            // At the end of a run the next run starts at offset 0: with a run length of 3, calls
            // return true, true, then false.
            if (runSample == runLengths[run]) {
                this.chunkIndex = run + 1;
                this.chunkSampleIndex = 0;
                return false;
            } else {
                return true;
            }
        }
    }

    public final EncryptionBox getSampleHolder() {
        if (!this.active) {
            return null;
        } else {
            FragmentData fragment = this.sampleQueue;
            SampleDefaults header = fragment.header;
            int sdkVersion = DeviceInfo.sdkVersion;
            int descriptionIndex = header.descriptionIndex;
            EncryptionBox box = fragment.encryptionBox;
            // The fragment's own box takes precedence, otherwise the track's box for the
            // description index is used; either one is returned only when marked encrypted.
            if (box == null) {
                box = this.track.trackInfo.getEncryptionBox(descriptionIndex);
            }

            if (box != null && box.encrypted) {
                return box;
            } else {
                return null;
            }
        }
    }
}
