/*
 * Lists the kinds of transport service, each bound to four Android resource ids: a label string,
 * an icon, a selected-state icon and a selected-card shadow color. Instance getters return these
 * ids directly, while the static getters find the same value by scanning values(). VARDIYA is
 * built from the same four resources as PERSONNEL, so the two show the same label, icons and
 * color.
 */
package com.valdaro.vitadrive.model.entity;

import com.valdaro.vitadrive.R;

public enum ServiceType {
    PERSONNEL(R.string.personnel_service, R.drawable.personel_servis,
            R.drawable.personel_servis_selected, R.color.personnel_selected_card_shadow),
    SCHOOL(R.string.school_service, R.drawable.okul_servis,
            R.drawable.okul_servis_selected, R.color.school_selected_card_shadow),
    TOUR_GUIDE(R.string.tour_guide_service, R.drawable.rehber_servis,
            R.drawable.rehber_servis_selected, R.color.tour_guide_selected_card_shadow),
    RING(R.string.ring_service, R.drawable.ring_servis,
            R.drawable.ring_servis_selected, R.color.ring_selected_card_shadow),
    TRANSFER(R.string.transfer_service, R.drawable.transfer_servis,
            R.drawable.transfer_servis_selected, R.color.transfer_selected_card_shadow),
    PRIVATE(R.string.private_transfer_service, R.drawable.private_servis,
            R.drawable.private_servis_selected, R.color.private_transfer_selected_card_shadow),
    VARDIYA(R.string.personnel_service, R.drawable.personel_servis,
            R.drawable.personel_servis_selected, R.color.personnel_selected_card_shadow);

    /**
     * Resource ids, fixed per constant when the constructor runs.
     */
    private final int text, image, selectedImage, selectedColor;

    ServiceType(int text, int image, int selectedImage, int selectedColor) {
        this.text = text;
        this.image = image;
        this.selectedImage = selectedImage;
        this.selectedColor = selectedColor;
    }

    /**
     * Scans every constant with equals. For a non-null argument this returns the same as
     * serviceType.getText(); for null no constant matches, so the result is -1. The other three
     * static getters follow the same pattern.
     */
    public static int getText(ServiceType serviceType) {
        for (ServiceType curr : ServiceType.values()) {
            if (curr.equals(serviceType)) {
                return curr.getText();
            }
        }
        return -1;
    }

    /**
     * Example: getImage(SCHOOL) returns R.drawable.okul_servis, and getImage(null) returns -1.
     */
    public static int getImage(ServiceType serviceType) {
        for (ServiceType curr : ServiceType.values()) {
            if (curr.equals(serviceType)) {
                return curr.getImage();
            }
        }
        return -1;
    }

    public static int getSelectedImage(ServiceType serviceType) {
        for (ServiceType curr : ServiceType.values()) {
            if (curr.equals(serviceType)) {
                return curr.getSelectedImage();
            }
        }
        return -1;
    }

    public static int getSelectedColor(ServiceType serviceType) {
        for (ServiceType curr : ServiceType.values()) {
            if (curr.equals(serviceType)) {
                return curr.getSelectedColor();
            }
        }
        return -1;
    }

    public int getText() {
        return text;
    }

    public int getImage() {
        return image;
    }

    public int getSelectedImage() {
        return selectedImage;
    }

    public int getSelectedColor() {
        return selectedColor;
    }
}
