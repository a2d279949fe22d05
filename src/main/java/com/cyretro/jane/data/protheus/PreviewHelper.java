/*
 * Static helpers that turn raw preview fields into display values: language and layout strings are
 * normalized or classified, comma lists are split, preview heights are picked by category and
 * orientation and scaled to the screen width, numbers are parsed with category defaults, and
 * resource file names and paths are built. The Preview-based methods chain through
 * getFirstMasterResource, which both getFirstResourcePreview and buildResourceFileName start from.
 * Nothing is stored between calls.
 */
package com.cyretro.jane.data.protheus;

import android.text.TextUtils;

import com.blankj.utilcode.util.ScreenUtils;
import com.cyretro.jane.data.entity.Preview;
import com.cyretro.jane.data.entity.PuzzleResource;
import com.cyretro.jane.data.entity.PuzzleResourcePreview;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public final class PreviewHelper {

    //-------------------------------- 预览 （语言）相关 ------//
    public static String normalizeLanguage(String language) {
        // A case-insensitive match on "China" or "English" is rewritten to that exact spelling, so
        // "CHINA" becomes "China"; anything else, including null, is returned unchanged.
        if (!TextUtils.isEmpty(language)) {
            if (language.equalsIgnoreCase("China")) {
                language = "China";
            } else if (language.equalsIgnoreCase("English")) {
                language = "English";
            }
        }

        return language;
    }

    //-------------------------------- 预览信息（解析、构造以及组织相关） ------//
    public static String resolvePreviewPath(boolean isAsset, int categoryId, String dirPath, String fileName) {
        // Only asset previews get a full path: the AppFileHelper item directory is joined to the
        // name by the platform separator, and category 7 names are first converted by FontHelper.
        // Other names come back as given.
        if (isAsset) {
            if (categoryId == 7) {
                fileName = FontHelper.toFontFileName(fileName);
            }
            fileName = AppFileHelper.getItemDir(
                    true, categoryId, dirPath) + File.separator + fileName;
        }

        return fileName;
    }
    
    public static boolean isFreeLayout(String layoutType) {
        // && binds tighter than ||, so a null or empty value counts as free; otherwise the layout
        // is free only when it matches none of the three names, ignoring case.
        return TextUtils.isEmpty(layoutType)
                || !layoutType.equalsIgnoreCase("square")
                && !layoutType.equalsIgnoreCase("Horizontal")
                && !layoutType.equalsIgnoreCase("fullscreen");
    }

    public static List<String> parseCommaList(String commaValue) {
        List<String> list = null;
        if (!TextUtils.isEmpty(commaValue)) {
            // All spaces are removed, not just those at the ends, so " a, b " yields [a, b], while
            // a value of only commas splits to an empty array and gives null. The list is
            // fixed-size, so adding to it throws.
            commaValue = commaValue.trim().replace(" ", "");
            String[] splits = commaValue.split(",");
            if (splits.length > 0) {
                list = Arrays.asList(splits);
            }
        }

        return list;
    }
    
    public static int getPreviewHeight(int categoryId, boolean isVertical, String scale) {
        // The scaled 592 stays for vertical previews in categories 11, 0, 1, 14 and 13, and for
        // categories not listed below.
        int height = scaleByScreenWidth(592);
        if (categoryId == 5) {
            if (isVertical) {
                height = scaleByScreenWidth(496);
            } else {
                height = scaleByScreenWidth(224);
            }
        } else if (categoryId == 11 || categoryId == 0
                || categoryId == 1 || categoryId == 14) {
            if (!isVertical) {
                height = scaleByScreenWidth(333);
            }
        } else if (categoryId == 10) {
            float scaleValue = 1;
            if (!TextUtils.isEmpty(scale)) {
                try {
                    scaleValue = Float.parseFloat(scale);
                } catch (NumberFormatException ignored) {}
            }
            // On a 720-wide screen a scale of "1.5" gives 333 / 1.5 = 222; a missing or
            // unparseable scale leaves the factor at 1.
            height = (int) (scaleByScreenWidth(333) / scaleValue);
        } else if (categoryId == 7) {
            height = scaleByScreenWidth(144);
        } else if (categoryId == 12) {
            height = 0;
        } else if (categoryId == 13) {
            if (!isVertical) {
                height = scaleByScreenWidth(660);
            }
        }

        return height;
    }

    public static int scaleByScreenWidth(int size) {
        // Multiplying before dividing means the integer division truncates only once. For example,
        // getScreenWidth() of 1080 turns 592 into 888.
        int result = size * ScreenUtils.getScreenWidth() / 720;
        // A nonzero size never scales to zero: size 1 on a 360-wide screen gives 0, which is
        // raised to 1.
        if (size != 0 && result == 0) {
            result = 1;
        }

        return result;
    }
    
    public static int parseIntOrDefault(int categoryId, String str) {
        int result;
        // Empty or unparseable input falls back to 0 for categories 7 and 12 and to 1 otherwise,
        // so "abc" in category 3 gives 1.
        if (!TextUtils.isEmpty(str)) {
            try {
                result = Integer.parseInt(str);
            } catch (Exception e) {
                result = categoryId == 7 || categoryId == 12 ? 0 : 1;
            }
        } else {
            if (categoryId == 7 || categoryId == 12) {
                result = 0;
            } else {
                result = 1;
            }
        }

        return result;
    }

    public static boolean isFontOrAudioCategory(int categoryId) {
        return categoryId == 7 || categoryId == 12;
    }

    //-------------------------------- puzzle 预览相关 ------//
    public static String getPreviewLayoutType(Preview preview) {
        // A null preview, and any category not handled below, gets "vertical".
        String layoutType = "vertical";
        if (preview != null) {
            int categoryId = preview.getCategory();
            if (categoryId == 11 || categoryId == 0 || categoryId == 1) {
                if (!preview.isVertical()) {
                    layoutType = "square";
                }
            } else if (categoryId == 5) {
                layoutType = preview.isVertical() ? "vertical3_4" : "Horizontal";
            }
        }

        return layoutType;
    }

    public static PuzzleResource getFirstMasterResource(Preview preview) {
        PuzzleResource puzzleResource = null;
        List<PuzzleResource> list;
        if (preview != null && ((list = preview.getPuzzleResourcesMaster()) != null && !list.isEmpty())) {
            puzzleResource = list.get(0);
        }

        return puzzleResource;
    }

    public static PuzzleResourcePreview getFirstResourcePreview(Preview preview) {
        PuzzleResource puzzleResource = getFirstMasterResource(preview);
        return puzzleResource != null ? puzzleResource.getPuzzleResourcePreviewMaster() : null;
    }

    public static String buildResourceFileName(Preview preview) {
        String fileName = null;
        if (preview != null) {
            int categoryId = preview.getCategory();
            // Only categories 7 and 12 get a name; for other categories, and for a null preview,
            // the result is null. Without a first master resource the URL stays null, and the name
            // is still built.
            if (categoryId == 7 || categoryId == 12) {
                PuzzleResource puzzleResource = getFirstMasterResource(preview);
                if (puzzleResource != null) {
                    fileName = puzzleResource.getUrl();
                }

                fileName = buildFileName(preview.getName(), preview.getPreviewId(), fileName, categoryId);
            }
        }

        return fileName;
    }

    public static String buildFileName(String previewName,
                                      String previewId,
                                      String resourceUrl,
                                      int categoryId) {
        return buildFileNameWithExtension(previewName, previewId, resourceUrl, categoryId, false);
    }

    public static String buildFileNameWithExtension(String previewName,
                                            String previewId,
                                            String resourceUrl,
                                            int categoryId,
                                            boolean dot) {
        String fileName;
        if (!TextUtils.isEmpty(previewName)) {
            fileName = previewName;
        } else {
            fileName = previewId;
        }

        String extension = PreviewExtensionBlackBox.getExtension(resourceUrl);
        // When the URL yields no extension, categories 7 and 12 fall back to "ttf" and "mp3";
        // other categories keep what getExtension returned.
        if (TextUtils.isEmpty(extension)) {
            if (categoryId == 7) {
                extension = "ttf";
            } else if (categoryId == 12) {
                extension = "mp3";
            }
        }

        // The dot flag only chooses whether mapExtension rewrites the extension; the "." separator
        // is added either way.
        if (dot) {
            extension = PreviewExtensionBlackBox.mapExtension(extension);
        }

        return fileName + "." + extension;
    }
}
