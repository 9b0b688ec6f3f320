// Stand-in for the maker's ads library (ads.*): only the style options that ShareActivity fills in.
package ads;

public class NativeAdTemplate {

    public static class StyleOptions {
        public int primaryTextColor;
        public String primaryTypeface;
        public int secondaryTextColor;
        public String secondaryTypeface;
        public int tertiaryTextColor;
    }
}
