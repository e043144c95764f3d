/*
 * Builder for RecordMessage; each constructor starts from RecordMessage's default instance.
 */
package unnamed;

public final class Builder extends ProtoBuilder<RecordMessage, Builder> implements MessageAccessor {
    public Builder() {
        super(RecordMessage.getDefaultInstance());
    }

    public Builder(BuilderTag tag) {
        super(RecordMessage.getDefaultInstance());
    }
}
