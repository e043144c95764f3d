package unnamed;

public final class KeyValue implements ObjectConsumer {
    public final String keyC;
    public final String valueS;

    public KeyValue(String key, String value) {
        this.keyC = key;
        this.valueS = value;
    }

    @Override
    public final void accept(Object target) {
        String keyCC = this.keyC;
        String valueSS = this.valueS;
        ((KeyValueListener) target).onKeyValue(keyCC, valueSS);
    }
}
