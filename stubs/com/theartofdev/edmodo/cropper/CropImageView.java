/* Stand-in for the outside crop library's CropImageView: only its Guidelines option is used. */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines { ON }
}
