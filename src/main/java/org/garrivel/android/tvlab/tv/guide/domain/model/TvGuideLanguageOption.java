package org.garrivel.android.tvlab.tv.guide.domain.model;

/**
 * An interface language option: its code (e.g. "en") and its name.
 */
public class TvGuideLanguageOption {

    private String languageCode;
    private String languageName;

    /**
     * Both values are kept as given, without checks.
     */
    public TvGuideLanguageOption(String languageCode, String languageName) {
        this.languageCode = languageCode;
        this.languageName = languageName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getLanguageName() {
        return languageName;
    }
}
