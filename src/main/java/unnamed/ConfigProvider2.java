package unnamed;

public interface ConfigProvider2 {
    int getCount();
    boolean isEnabled();
    s36 getConfig();
}
