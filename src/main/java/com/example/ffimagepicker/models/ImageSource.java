/*
 * Marks where an image came from: local, pretag, both (MULTIPLE) or UNDEFINED. addSource and
 * removeSource return a new constant rather than changing one, working on the int codes and
 * mapping the result back through getImageSource.
 */
package com.example.ffimagepicker.models;

public enum ImageSource {
    UNDEFINED(0),
    LOCAL(1),
    PRETAG(2),
    MULTIPLE(3);

    /**
     * Integer code that getImageSource turns back into a constant.
     */
    private int value;

    ImageSource(int value) {
        this.value = value;
    }

    /**
     * Any code other than 1, 2 or 3, such as 0 or 7, maps to UNDEFINED.
     */
    static ImageSource getImageSource(int i) {
        switch (i) {
            case 1:
                return ImageSource.LOCAL;
            case 2:
                return ImageSource.PRETAG;
            case 3:
                return ImageSource.MULTIPLE;
            default:
                return ImageSource.UNDEFINED;
        }
    }

    public String toString() {
        String name = "UNDEFINED";
        // Round-trips through the int code; every constant yields its own name.
        switch (ImageSource.getImageSource(this.value)) {
            case PRETAG:
                name = "PRETAG";
                break;
            case LOCAL:
                name = "LOCAL";
                break;
            case MULTIPLE:
                name = "MULTIPLE";
                break;
            case UNDEFINED:
                name = "UNDEFINED";
                break;
        }

        return name;
    }

    /**
     * LOCAL and PRETAG combine to MULTIPLE in either order. UNDEFINED plus x gives x, MULTIPLE
     * absorbs anything, and a source added to itself stays the same. Any other pair falls through
     * to UNDEFINED, for example LOCAL.addSource(UNDEFINED) or LOCAL.addSource(MULTIPLE).
     */
    public ImageSource addSource(ImageSource newSource) {
        int newValue = UNDEFINED.value;

        if (newSource == ImageSource.LOCAL && this == ImageSource.PRETAG) {
            newValue = ImageSource.MULTIPLE.value;
        } else if (newSource == ImageSource.PRETAG && this == ImageSource.LOCAL) {
            newValue = ImageSource.MULTIPLE.value;
        } else if (this == UNDEFINED) {
            newValue = newSource.value;
        } else if (this == MULTIPLE) {
            newValue = ImageSource.MULTIPLE.value;
        } else if (this == newSource) {
            newValue = newSource.value;
        }

        return ImageSource.getImageSource(newValue);
    }

    /**
     * MULTIPLE minus LOCAL gives PRETAG, and MULTIPLE minus PRETAG gives LOCAL. Removing the other
     * single source leaves it unchanged, so LOCAL minus PRETAG stays LOCAL. Every other case gives
     * UNDEFINED, including LOCAL minus LOCAL, MULTIPLE minus MULTIPLE and anything removed from
     * UNDEFINED.
     */
    public ImageSource removeSource(ImageSource innerImageSource) {
        int newValue = UNDEFINED.value;

        if (innerImageSource == ImageSource.LOCAL && this == ImageSource.MULTIPLE) {
            newValue = ImageSource.PRETAG.value;
        } else if (innerImageSource == ImageSource.PRETAG && this == ImageSource.MULTIPLE) {
            newValue = ImageSource.LOCAL.value;
        } else if (innerImageSource == ImageSource.PRETAG && this == ImageSource.LOCAL) {
            newValue = this.value;
        } else if (innerImageSource == ImageSource.LOCAL && this == ImageSource.PRETAG) {
            newValue = this.value;
        }

        return ImageSource.getImageSource(newValue);
    }
}
