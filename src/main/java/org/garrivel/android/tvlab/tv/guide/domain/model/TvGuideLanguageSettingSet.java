package org.garrivel.android.tvlab.tv.guide.domain.model;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the available application languages and the selected one.
 */
public class TvGuideLanguageSettingSet {

    private String[] preferenceIdsArray;
    private String[] preferenceTitlesArray;
    private Map<String, TvGuideLanguageOption> codeMap = new TreeMap<>();
    private String selectedLanguageCode;
    private List<TvGuideLanguageOption> languageOptions;

    /**
     * Initializes a new instance of the {@link TvGuideLanguageSettingSet} class.
     */
    public TvGuideLanguageSettingSet(List<TvGuideLanguageOption> languageOptions, String selectedLanguageCode) {
        this.selectedLanguageCode = selectedLanguageCode;
        this.languageOptions = languageOptions;
        // A null options list throws here, so callers must always pass a list.
        for (TvGuideLanguageOption option : languageOptions) {
            codeMap.put(option.getLanguageCode(), option);
        }
        // An empty options list makes get(0) throw, so at least one option is required.
        if (selectedLanguageCode == null || codeMap.get(selectedLanguageCode) == null) {
            // Fall back to the first option when the selected code is unknown
            this.selectedLanguageCode = languageOptions.get(0).getLanguageCode();
        }
    }

    /**
     * Returns selected language code, or the first option's code when the selected one is unknown.
     * @return language code
     */
    public String getSelectedLanguageCode() {
        return selectedLanguageCode;
    }

    /**
     * Sets selected language code.
     * @param selectedLanguageCode language code to set
     */
    public void setSelectedLanguageCode(String selectedLanguageCode) {
        // No check against the known codes, so getSelectedLanguage() may then return null.
        this.selectedLanguageCode = selectedLanguageCode;
    }

    /**
     * Returns selected language.
     * @return language
     */
    public TvGuideLanguageOption getSelectedLanguage() {
        return codeMap.get(selectedLanguageCode);
    }

    /**
     * Returns list of available language options.
     * @return language options list
     */
    public List<TvGuideLanguageOption> getLanguageOptions() {
        return languageOptions;
    }

    /**
     * Returns list of language options for further use in the preference UI setting.
     * @return options list
     */
    public String[] getPreferenceTitlesArray() {
        // Cached after the first build; with no options both arrays stay null and are rebuilt on
        // every call.
        if (preferenceTitlesArray == null) {
            createPreferenceEntriesArrays();
        }
        return preferenceTitlesArray;
    }

    /**
     * Returns list of language option's codes for further use in the preference UI setting.
     * @return codes list
     */
    public String[] getPreferenceIdsArray() {
        if (preferenceIdsArray == null) {
            createPreferenceEntriesArrays();
        }
        return preferenceIdsArray;
    }

    /**
     * Creates strings arrays representing settings candidates for further use in preference UI.
     */
    private void createPreferenceEntriesArrays() {
        if (languageOptions == null || languageOptions.isEmpty()) {
            return;
        }
        preferenceTitlesArray = new String[languageOptions.size()];
        preferenceIdsArray = new String[languageOptions.size()];
        int index = 0;
        for (TvGuideLanguageOption language : languageOptions)  {
            preferenceTitlesArray[index] = language.getLanguageName();
            preferenceIdsArray[index] = language.getLanguageCode();
            index++;
        }
    }

    /**
     * Gets the name of the language by its code.
     * @param code code of the language
     * @return language name
     */
    public String getLanguageNameByCode(String code) {
        TvGuideLanguageOption languageOption = codeMap.get(code);
        return languageOption == null ? null : languageOption.getLanguageName();
    }
}
