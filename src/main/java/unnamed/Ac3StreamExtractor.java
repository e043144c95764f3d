/*
 * sniff peeks past any leading ID3 tags and accepts the stream once four sync frames follow each
 * other within 8192 bytes of the tags' end. read then copies up to 2786 bytes per call into
 * scratch and hands them to one SyncFrameReader, which also sets up the tracks in init.
 * initialized is the state read and seek share: seek clears it and resets the reader, and the next
 * read restarts the reader's time at 0.
 */
package unnamed;

/**
 * Recognises and reads AC-3 streams, skipping any ID3 tags at the start.
 */
public final class Ac3StreamExtractor implements StreamExtractor {
    public static final ExtractorsProvider FACTORY;
    public boolean initialized;
    public final SyncFrameReader payloadReader;
    public final ParsableBytes scratch;

    static {
        FACTORY = ExtractorsFactory.FACTORY;
    }

    public Ac3StreamExtractor() {
        SyncFrameReader reader = new SyncFrameReader(null);
        this.payloadReader = reader;
        // read() fills at most these 2786 bytes per call.
        this.scratch = new ParsableBytes(2786);
    }

    @Override
    public final boolean sniff(StreamInput input) {
        // Ten bytes hold an ID3 header; the frame checks reuse the first six.
        ParsableBytes header = new ParsableBytes(10);
        int startPosition = 0;
        // Skip leading ID3 tags; 4801587 is "ID3" read as a 24-bit value.
        while (true) {
            ((BufferedStreamInput) input).peekFully(header.data, 0, 10, false);
            header.setPosition(0);
            if (header.readUnsignedInt24() != 4801587) {
                break;
            }
            // Skips the two version bytes and the flags byte of the ID3 header.
            header.skipBytes(3);
            // The size is synchsafe, seven bits per byte as ID3v2 stores it: bytes 00 00 02 01
            // give 2*128+1 = 257.
            int tagSize = header.readSynchSafeInt();
            // The tag size excludes the 10-byte header, so each tag moves the start by size + 10.
            startPosition += tagSize + 10;
            ((BufferedStreamInput) input).advancePeekPosition(tagSize, false);
        }
        // Frame search begins right after the last ID3 tag.
        input.resetPeekPosition();
        ((BufferedStreamInput) input).advancePeekPosition(startPosition, false);
        // position is where the current run of frames began; validFrames counts that run.
        int position = startPosition;
        int validFrames = 0;
        // Require four frames in a row that start with the AC-3 sync word 0x0B77 (2935).
        while (true) {
            ((BufferedStreamInput) input).peekFully(header.data, 0, 6, false);
            header.setPosition(0);
            if (header.readUnsignedShort() == 2935) {
                validFrames++;
                if (validFrames >= 4) {
                    return true;
                }
                byte[] data = header.data;
                // frameSize covers the whole frame, including the six header bytes already peeked,
                // so skipping frameSize - 6 lands the next peek on the following frame's sync
                // word.
                int frameSize = -1;
                if (data.length >= 6) {
                    // If the top five bits of byte 5 exceed 10, the frame is E-AC-3 and its size
                    // is an 11-bit word count minus one. E.g. 0x05FF gives 1536 words, which is
                    // 3072 bytes.
                    if (((data[5] & 248) >> 3) > 10) {
                        int words = (((data[2] & 7) << 8) | (data[3] & 255)) + 1;
                        frameSize = words + words;
                    } else {
                        // Otherwise the size comes from the 2-bit rate code and the 6-bit size
                        // code in byte 4.
                        frameSize = Ac3FrameSizes.frameSize((data[4] & 192) >> 6, data[4] & 63);
                    }
                }
                // -1 means no usable frame size, so sniffing fails.
                if (frameSize == -1) {
                    return false;
                }
                ((BufferedStreamInput) input).advancePeekPosition(frameSize - 6, false);
            } else {
                // No sync word here, so retry one byte further and count frames again from zero.
                input.resetPeekPosition();
                // A failed run retries one byte past its first frame, not past the frames found:
                // three frames from byte 0 and then a miss resume the search at byte 1.
                position++;
                // Gives up after 8192 bytes past the tags without four frames in a row.
                if (position - startPosition >= 8192) {
                    return false;
                }
                ((BufferedStreamInput) input).advancePeekPosition(position, false);
                validFrames = 0;
            }
        }
    }

    @Override
    public final int read(StreamInput input, SeekPosition seekPosition) {
        // Chunks are not aligned to frames; one call may end mid-frame.
        int bytesRead = input.read(this.scratch.data, 0, 2786);
        // End of input is passed on as -1; otherwise 0 is returned.
        if (bytesRead == -1) {
            return -1;
        }
        this.scratch.setPosition(0);
        // The limit stops the reader at the bytes read in this call, not at older data left in the
        // buffer.
        this.scratch.setLimit(bytesRead);
        // The first read after construction or a seek restarts the payload reader's time at 0.
        if (!this.initialized) {
            this.payloadReader.timeUs = 0L;
            this.initialized = true;
        }
        this.payloadReader.consume(this.scratch);
        return 0;
    }

    @Override
    public final void seek(long position, long timeUs) {
        // Makes the next read reset the reader's time.
        this.initialized = false;
        // Reset together with the flag, so the reader and its time both restart on the next read.
        this.payloadReader.reset();
    }

    @Override
    public final void init(TrackOutputSink output) {
        // endTracks follows the track creation so the sink knows no more tracks are coming.
        this.payloadReader.createTracks(output, new TrackIds(Integer.MIN_VALUE, 0, 1));
        output.endTracks();
        // The seek map allows no seeking by position.
        output.seekMap(new UnseekableMap(-9223372036854775807L, 0));
    }
}
