package unnamed;

/**
 * Provider whose a() always returns bu1.BANNER.
 */
public final class BannerAdTypeProvider implements ni5 {

    @Override
    public final Object a() {
        return bu1.BANNER;
    }
}
