/*
 * Pairs each completion state of a work item with a string resource id for its label and a color
 * resource id for drawing it. The static lookups return -1 when no constant matches.
 */
package com.valdaro.vitadrive.model.entity.workItem;

import com.valdaro.vitadrive.R;

public enum CompletionText {

    BASLAYACAK(R.string.baslayacak,R.color.start_transfer),
    GECIKTI(R.string.gecikti,R.color.stop_not_attended),
    IPTAL(R.string.iptal,R.color.stop_not_attended),
    NOSHOW(R.string.no_show,R.color.stop_not_attended),
    TAMAMLANDI(R.string.tamamlandi,R.color.stop_attended_text_color),
    TAMAMLANMADI(R.string.tamamlanmadi,R.color.stop_not_attended_text_color);

    private final int text;
    private final int selectedColor;

    CompletionText(int text, int selectedColor) {
        this.text = text;
        this.selectedColor = selectedColor;
    }

    public int getText() {
        return this.text;
    }

    public int getSelectedColor(){ return this.selectedColor; }

    /**
     * Scans every constant for one equal to input, so a non-null input always returns its own
     * label id. For example, IPTAL gives R.string.iptal, and only null reaches the -1 fallback.
     */
    public static int getText(CompletionText input) {
        for ( CompletionText completionText: CompletionText.values() ) {
            if( completionText.equals(input) ) {
                return completionText.getText();
            }
        }
        return -1;
    }

    public static int getSelectedColor(CompletionText input) {
        for ( CompletionText completionText: CompletionText.values() ) {
            if( completionText.equals(input) ) {
                return completionText.getSelectedColor();
            }
        }

        return -1;
    }
}
