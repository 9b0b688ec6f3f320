// Stand-in for the maker's ads library (ads.*): a banner that shows nothing.
package ads;

public class BannerAd {

    public void pause() {
    }

    public void resume() {
    }

    public void remove() {
    }

    public void destroy() {
    }
}
