/*
 * Assigns fixed integer resource ids to the static fields that CloudAlbumConfig exposes, all from
 * one static method on a subclass. CloudAlbumPage later reads several of these fields when it
 * builds its rename dialog: the dialog style, the layout and the ids of the views inside it. That
 * dialog sees these values only if initResourceIds has run before it opens.
 */
package cn.garmevio.pageCloudAlbum;

import cn.garmevio.cloudAlbum.CloudAlbumConfig;

/**
 * Extends CloudAlbumConfig so the assignments below can name its static fields without qualifying
 * them; it declares no fields of its own.
 */
public class CloudAlbumConfigInit extends CloudAlbumConfig {

    // Fills the shared cloud album config with this app's resource ids.
    public static void initResourceIds() {
        // Each statement is a plain static store with no checks, so calling this method again
        // writes the same values and changes nothing.
        layoutId2D = 2130903085;
        viewIdAB = 2131493035;
        viewIdCB = 2131493067;
        viewId7E = 2131492990;
        viewId81 = 2131492993;
        viewIdAC = 2131493036;
        viewIdB7 = 2131493047;
        viewIdB9 = 2131493049;
        // CloudAlbumPage.reloadFolders passes this to Dialog.setContentView, so the rename dialog
        // ids below must name views inside that layout, or findViewById returns null there.
        renameDialogLayout = 2130903090;
        viewIdBA = 2131493050;
        viewIdBB = 2131493051;
        // reloadFolders binds the view found by this id to AlbumRenameCancelListener.
        renameDialogCancelId = 2131493053;
        // The EditText found by this id is limited to 8 characters by a LengthFilter in
        // reloadFolders.
        renameDialogInputId = 2131493052;
        // The view found by this id gets AlbumRenameConfirmListener, which AlbumRenameWatcher may
        // later replace while the user types.
        renameDialogConfirmId = 2131493054;
        drawableId196 = 2130837910;
        viewId9C = 2131493020;
        layoutId26 = 2130903078;
        viewId9A = 2131493018;
        viewId9B = 2131493019;
        viewId7A = 2131492986;
        viewId9D = 2131493021;
        layoutId1D = 2130903069;
        // The view found by this id must be an ImageButton, because reloadFolders casts it to one;
        // it receives AlbumRenameClearListener.
        renameDialogClearId = 2131492987;
        viewIdCF = 2131493071;
        viewIdCA = 2131493066;
        viewId7C = 2131492988;
        layoutId1E = 2130903070;
        viewId7D = 2131492989;
        layoutId3D = 2130903101;
        viewIdF3 = 2131493107;
        viewIdF2 = 2131493106;
        viewIdF1 = 2131493105;
        viewIdF4 = 2131493108;
        viewId82 = 2131492994;
        viewId72 = 2131492978;
        // Repeats the value stored earlier in this method, so the field keeps the same value.
        renameDialogInputId = 2131493052;
        viewId83 = 2131492995;
        viewId84 = 2131492996;
        layoutId3C = 2130903100;
        viewIdEF = 2131493103;
        layoutId21 = 2130903073;
        viewIdCC = 2131493068;
        viewId8A = 2131493002;
        viewId8B = 2131493003;
        // Repeats the value stored earlier in this method, so the field keeps the same value.
        viewId84 = 2131492996;
        viewId94 = 2131493012;
        viewIdCE = 2131493070;
        viewId8E = 2131493006;
        viewId89 = 2131493001;
        viewIdEE = 2131493102;
        viewId8C = 2131493004;
        viewId87 = 2131492999;
        animId0F = 2130968591;
        animId10 = 2130968592;
        animId12 = 2130968594;
        animId13 = 2130968595;
        drawableId189 = 2130837897;
        drawableId1B9 = 2130837945;
        drawableId1AD = 2130837933;
        drawableId1AC = 2130837932;
        viewIdB3 = 2131493043;
        viewIdB5 = 2131493045;
        viewIdB4 = 2131493044;
        viewIdB6 = 2131493046;
        viewId9F = 2131493023;
        viewIdA1 = 2131493025;
        viewIdA0 = 2131493024;
        viewIdA2 = 2131493026;
        viewId88 = 2131493000;
        viewIdED = 2131493101;
        colorId1B = 2131427355;
        colorId1C = 2131427356;
        layoutId29 = 2130903081;
        viewIdA5 = 2131493029;
        viewIdA6 = 2131493030;
        viewIdA7 = 2131493031;
        viewIdA8 = 2131493032;
        viewIdA4 = 2131493028;
        styleId165 = 2131296613;
        // Used as the theme argument of the rename Dialog constructor in reloadFolders.
        renameDialogStyle = 2131296611;
        layoutId2C = 2130903084;
        viewIdAA = 2131493034;
        layoutId2A = 2130903082;
        viewIdA9 = 2131493033;
        layoutId23 = 2130903075;
        viewId90 = 2131493008;
        viewId91 = 2131493009;
        drawableId1A7 = 2130837927;
        layoutId25 = 2130903077;
        viewId96 = 2131493014;
        viewId97 = 2131493015;
        layoutId33 = 2130903091;
        viewIdBF = 2131493055;
        viewIdC5 = 2131493061;
        viewIdC7 = 2131493063;
        viewIdC2 = 2131493058;
        viewIdC3 = 2131493059;
        viewIdC4 = 2131493060;
        viewIdC1 = 2131493057;
        viewIdC0 = 2131493056;
        layoutId38 = 2130903096;
        viewIdDA = 2131493082;
        viewIdDF = 2131493087;
        viewIdE3 = 2131493091;
        viewIdE6 = 2131493094;
        viewIdE2 = 2131493090;
        viewIdDB = 2131493083;
        viewIdDD = 2131493085;
        viewIdDC = 2131493084;
        viewIdDE = 2131493086;
        viewIdE0 = 2131493088;
        viewIdE1 = 2131493089;
        viewIdE4 = 2131493092;
        viewIdE5 = 2131493093;
        layoutId37 = 2130903095;
        viewIdD5 = 2131493077;
        viewIdD4 = 2131493076;
        viewIdD6 = 2131493078;
        viewIdD7 = 2131493079;
        viewIdD8 = 2131493080;
        layoutId2B = 2130903083;
        layoutId39 = 2130903097;
        viewIdE7 = 2131493095;
        viewIdE8 = 2131493096;
        viewIdE9 = 2131493097;
        viewIdEC = 2131493100;
        viewIdEA = 2131493098;
        viewIdEB = 2131493099;
        layoutId36 = 2130903094;
        viewIdD1 = 2131493073;
        viewIdD2 = 2131493074;
        viewIdD3 = 2131493075;
        drawableId175 = 2130837877;
    }

}
