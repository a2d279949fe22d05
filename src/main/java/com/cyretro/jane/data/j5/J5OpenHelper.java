/*
 * Upgrades the SQLite schema behind DaoMaster when the database version rises. For an old version
 * of 1 or 2 it rebuilds TEMPLATE_PREVIEW, PREVIEW_DIC and RES_ARR in turn: move the table aside,
 * create a replacement with the old columns, copy the rows, drop the moved table, add the new
 * columns and restore the original name; then it fills the added backup columns from existing
 * data. Versions 3 and 4 rebuild only TEMPLATE_PREVIEW and add the columns that version lacks.
 * Each branch runs in one transaction, and any other old version leaves the schema untouched.
 */
package com.cyretro.jane.data.j5;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cyretro.jane.data.entity.DaoMaster;

@Deprecated
public class J5OpenHelper extends DaoMaster.OpenHelper {

    public J5OpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each case carries the schema all the way up in one step and ends with break, so branches
        // never run into one another; versions 1 and 2 share the same path.
        switch (oldVersion) {
            case 1:
            case 2:
                // No exception is caught here: endTransaction rolls back every statement of this
                // branch, including populateBackupColumns, and the exception leaves onUpgrade.
                db.beginTransaction();
                try {
                    // The two renames leave the old table as backupTEMPLATE_PREVIEW and free the
                    // name newTEMPLATE_PREVIEW for the CREATE that follows, which runs without IF
                    // NOT EXISTS.
                    db.execSQL("ALTER TABLE TEMPLATE_PREVIEW RENAME TO newTEMPLATE_PREVIEW;");
                    db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW RENAME TO backupTEMPLATE_PREVIEW;");
                    createTemplatePreviewTable(db, false);
                    // INSERT ... SELECT * copies by position, so the new table must have exactly
                    // the old columns in the same order; new columns are added only after the
                    // copy.
                    db.execSQL("INSERT INTO newTEMPLATE_PREVIEW SELECT *  FROM  backupTEMPLATE_PREVIEW;");
                    db.execSQL("DROP TABLE backupTEMPLATE_PREVIEW;");
                    // Copied rows get NULL in each added column; populateBackupColumns later fills
                    // the font, order and thumbnail backup columns, while IS_FAVOURITE,
                    // NEED_MUSIC_ID and TJ_URL stay NULL.
                    db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW ADD COLUMN " + "FONT_TOP_LINE_DISTANCE_COEFFICIENT" + " " + "REAL" + ";");
                    db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW ADD COLUMN " + "FONT_LEFT_LINE_DISTANCE_COEFFICIENT" + " " + "REAL" + ";");
                    db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW ADD COLUMN " + "ORDER_BACKUP" + " " + "INTEGER" + ";");
                    db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW ADD COLUMN " + "THUMB_120_BACKUP" + " " + "TEXT" + ";");

                    db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW ADD COLUMN " + "IS_FAVOURITE" + " " + "INTEGER" + ";");
                    db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW ADD COLUMN " + "NEED_MUSIC_ID" + " " + "TEXT" + ";");
                    db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW ADD COLUMN " + "TJ_URL" + " " + "TEXT" + ";");
                    // The table gets its original name back before populateBackupColumns, which
                    // queries TEMPLATE_PREVIEW by that name.
                    db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW RENAME TO TEMPLATE_PREVIEW;");

                    // PREVIEW_DIC and RES_ARR go through the same rename, create, copy, drop, add
                    // and rename sequence, each gaining one backup column.
                    db.execSQL("ALTER TABLE PREVIEW_DIC RENAME TO newPREVIEW_DIC;");
                    db.execSQL("ALTER TABLE newPREVIEW_DIC RENAME TO backupPREVIEW_DIC;");
                    createPreviewDicTable(db, false);
                    db.execSQL("INSERT INTO newPREVIEW_DIC SELECT *  FROM  backupPREVIEW_DIC;");
                    db.execSQL("DROP TABLE backupPREVIEW_DIC;");
                    db.execSQL("ALTER TABLE newPREVIEW_DIC ADD COLUMN " + "PREVIEW_IMAGE_BACKUP" + " " + "TEXT" + ";");
                    db.execSQL("ALTER TABLE newPREVIEW_DIC RENAME TO PREVIEW_DIC;");

                    db.execSQL("ALTER TABLE RES_ARR RENAME TO newRES_ARR;");
                    db.execSQL("ALTER TABLE newRES_ARR RENAME TO backupRES_ARR;");
                    createResArrTable(db, false);
                    db.execSQL("INSERT INTO newRES_ARR SELECT *  FROM  backupRES_ARR;");
                    db.execSQL("DROP TABLE backupRES_ARR;");
                    db.execSQL("ALTER TABLE newRES_ARR ADD COLUMN " + "INFO_BACKUP" + " " + "TEXT" + ";");
                    db.execSQL("ALTER TABLE newRES_ARR RENAME TO RES_ARR;");

                    // Runs last because it reads and updates all three tables under their final
                    // names and with their new columns.
                    populateBackupColumns(db);

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case 3:
                // A version 3 table already has the two font coefficients, ORDER_BACKUP and
                // THUMB_120_BACKUP, so one rename is enough and the replacement table includes
                // them for the positional copy.
                db.beginTransaction();
                try {
                    //rename
                    db.execSQL("ALTER TABLE TEMPLATE_PREVIEW RENAME TO " + "backupTEMPLATE_PREVIEW" + ";");
                    createTemplatePreviewTableWithOrderBackup(db, false);
                    //migrate
                    db.execSQL("INSERT INTO newTEMPLATE_PREVIEW SELECT *  FROM  backupTEMPLATE_PREVIEW;");
                    //clear
                    db.execSQL("DROP TABLE backupTEMPLATE_PREVIEW;");
                    //add new column
                    db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW ADD COLUMN " + "IS_FAVOURITE" + " " + "INTEGER" + ";");
                    db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW ADD COLUMN " + "NEED_MUSIC_ID" + " " + "TEXT" + ";");
                    db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW ADD COLUMN " + "TJ_URL" + " " + "TEXT" + ";");
                    //rename back
                    db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW RENAME TO " + "TEMPLATE_PREVIEW" + ";");

                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    // The SQLException is printed and swallowed; since setTransactionSuccessful
                    // was not reached, endTransaction rolls the branch back and onUpgrade returns
                    // normally with the schema as it was.
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
                break;
            case 4:
                db.beginTransaction();
                try {
                    //rename
                    db.execSQL("ALTER TABLE TEMPLATE_PREVIEW RENAME TO " + "backupTEMPLATE_PREVIEW" + ";");
                    // A version 4 table also has IS_FAVOURITE, so only NEED_MUSIC_ID and TJ_URL
                    // are added.
                    createTemplatePreviewTableWithFavourite(db, false);
                    //migrate
                    db.execSQL("INSERT INTO newTEMPLATE_PREVIEW SELECT *  FROM  backupTEMPLATE_PREVIEW;");
                    //clear
                    db.execSQL("DROP TABLE backupTEMPLATE_PREVIEW;");
                    //add new column
                    db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW ADD COLUMN " + "NEED_MUSIC_ID" + " " + "TEXT" + ";");
                    db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW ADD COLUMN " + "TJ_URL" + " " + "TEXT" + ";");
                    //rename back
                    db.execSQL("ALTER TABLE newTEMPLATE_PREVIEW RENAME TO " + "TEMPLATE_PREVIEW" + ";");

                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    // Same handling as the version 3 branch: the failure is printed and the branch
                    // rolls back.
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
                break;
        }
    }

    /**
     * 创建临时表 newTEMPLATE_PREVIEW
     */
    private void createTemplatePreviewTable(SQLiteDatabase db, boolean ifNotExists) {
        // Used for upgrades from versions 1 and 2; its columns must equal the old table's in
        // number and order for the SELECT * copy. Every shown caller passes false. ORDER is quoted
        // because it is an SQL keyword.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'newTEMPLATE_PREVIEW'"
                + " ("
                + "'_id' INTEGER PRIMARY KEY ,"
                + "'NAME' TEXT,"
                + "'TYPE' INTEGER,"
                + "'RESTYPE' TEXT,"
                + "'RESTYPE_ID' INTEGER,"
                + "'ORDER' INTEGER,"
                + "'TRACKING_CODE' INTEGER,"
                + "'TAGS' TEXT,"
                + "'THUMB_80' TEXT,"
                + "'THUMB_120' TEXT,"
                + "'SIZE' INTEGER,"
                + "'NEED_FONT_ID' TEXT,"
                + "'HISTORY' INTEGER,"
                + "'STYLE_JSON_PATH' TEXT,"
                + "'THEME' INTEGER,"
                + "'NEED_DOWN' INTEGER,"
                + "'DOWNED_SUCCESS' INTEGER,"
                + "'IS_NEW_MUST_TIP' INTEGER,"
                + "'IS_HIDE' INTEGER,"
                + "'HEIGHT' INTEGER,"
                + "'IS_ASSERT' INTEGER,"
                + "'IS_DRAFT' INTEGER,"
                + "'FILE_TRACKING_ID' TEXT"
                + ");");
    }

    private void createTemplatePreviewTableWithOrderBackup(SQLiteDatabase db, boolean ifNotExists) {
        // Column set for version 3: the base columns plus the two font coefficients, ORDER_BACKUP
        // and THUMB_120_BACKUP.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'newTEMPLATE_PREVIEW'"
                + " ("
                + "'_id' INTEGER PRIMARY KEY ,"
                + "'NAME' TEXT,"
                + "'TYPE' INTEGER,"
                + "'RESTYPE' TEXT,"
                + "'RESTYPE_ID' INTEGER,"
                + "'ORDER' INTEGER,"
                + "'TRACKING_CODE' INTEGER,"
                + "'TAGS' TEXT,"
                + "'THUMB_80' TEXT,"
                + "'THUMB_120' TEXT,"
                + "'SIZE' INTEGER,"
                + "'NEED_FONT_ID' TEXT,"
                + "'HISTORY' INTEGER,"
                + "'STYLE_JSON_PATH' TEXT,"
                + "'THEME' INTEGER,"
                + "'NEED_DOWN' INTEGER,"
                + "'DOWNED_SUCCESS' INTEGER,"
                + "'IS_NEW_MUST_TIP' INTEGER,"
                + "'IS_HIDE' INTEGER,"
                + "'HEIGHT' INTEGER,"
                + "'IS_ASSERT' INTEGER,"
                + "'IS_DRAFT' INTEGER,"
                + "'FILE_TRACKING_ID' TEXT,"
                + "'FONT_TOP_LINE_DISTANCE_COEFFICIENT' REAL,"
                + "'FONT_LEFT_LINE_DISTANCE_COEFFICIENT' REAL,"
                + "'ORDER_BACKUP' INTEGER,"
                + "'THUMB_120_BACKUP' TEXT"
                + ");");
    }

    private void createTemplatePreviewTableWithFavourite(SQLiteDatabase db, boolean ifNotExists) {
        // Column set for version 4: the version 3 columns plus IS_FAVOURITE.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'newTEMPLATE_PREVIEW'"
                + " ("
                + "'_id' INTEGER PRIMARY KEY ,"
                + "'NAME' TEXT,"
                + "'TYPE' INTEGER,"
                + "'RESTYPE' TEXT,"
                + "'RESTYPE_ID' INTEGER,"
                + "'ORDER' INTEGER,"
                + "'TRACKING_CODE' INTEGER,"
                + "'TAGS' TEXT,"
                + "'THUMB_80' TEXT,"
                + "'THUMB_120' TEXT,"
                + "'SIZE' INTEGER,"
                + "'NEED_FONT_ID' TEXT,"
                + "'HISTORY' INTEGER,"
                + "'STYLE_JSON_PATH' TEXT,"
                + "'THEME' INTEGER,"
                + "'NEED_DOWN' INTEGER,"
                + "'DOWNED_SUCCESS' INTEGER,"
                + "'IS_NEW_MUST_TIP' INTEGER,"
                + "'IS_HIDE' INTEGER,"
                + "'HEIGHT' INTEGER,"
                + "'IS_ASSERT' INTEGER,"
                + "'IS_DRAFT' INTEGER,"
                + "'FILE_TRACKING_ID' TEXT,"
                + "'FONT_TOP_LINE_DISTANCE_COEFFICIENT' REAL,"
                + "'FONT_LEFT_LINE_DISTANCE_COEFFICIENT' REAL,"
                + "'ORDER_BACKUP' INTEGER,"
                + "'THUMB_120_BACKUP' TEXT,"
                + "'IS_FAVOURITE' INTEGER"
                + ");");
    }

    /**
     * 创建临时表 newPREVIEW_DIC
     */
    private void createPreviewDicTable(SQLiteDatabase db, boolean ifNotExists) {
        // Holds the PREVIEW_DIC columns as they are before PREVIEW_IMAGE_BACKUP is added.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'newPREVIEW_DIC'"
                + " ("
                + "'_id' INTEGER PRIMARY KEY ,"
                + "'PREVIEW_IMAGE' TEXT,"
                + "'PREVIEW_TITLE' TEXT,"
                + "'PREVIEW_DESCRIPTIONS' TEXT,"
                + "'PREVIEW_LOCK' TEXT,"
                + "'SHARE_TEXT' TEXT,"
                + "'SHARELINK' TEXT"
                + ");");
    }

    /**
     * 创建临时表 newRES_ARR
     */
    private void createResArrTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // RES_ID is NOT NULL, so copying an old row whose RES_ID is null makes the INSERT fail and
        // rolls back the whole version 1 and 2 upgrade.
        db.execSQL("CREATE TABLE " + constraint + "'newRES_ARR'"
                + " ("
                + "'_id' INTEGER PRIMARY KEY ,"
                + "'INFO' TEXT,"
                + "'PROPORTION' TEXT,"
                + "'MAX_PIC_NUM' INTEGER,"
                + "'MIN_PIC_NUM' INTEGER,"
                + "'RES_ID' INTEGER NOT NULL"
                + ");");
    }


    /**
     * 填充升级后新增的备份列
     */
    private void populateBackupColumns(SQLiteDatabase db) {
        // The projection is one string holding four names, which ends up in the SELECT as written,
        // so indices 0 to 3 below are _id, TAGS, THUMB_120 and FILE_TRACKING_ID.
        Cursor cr = db.query(
                "TEMPLATE_PREVIEW",
                new String[]{"_id,TAGS,THUMB_120,FILE_TRACKING_ID"},
                null,
                null,
                null,
                null,
                null,
                null);

        int id;
        String tags;
        String thumb120;
        String fileTrackingId;
        try {
        while (cr.moveToNext()) {
            id = cr.getInt(0);
            tags = cr.getString(1);
            thumb120 = cr.getString(2);
            fileTrackingId = cr.getString(3);

            // Only an http thumbnail is kept as the backup; anything else, including null, is
            // stored as an empty string.
            if (TextUtils.isEmpty(thumb120) || !thumb120.startsWith("http")) {
                thumb120 = "";
            }
            long orderBackup = 0L;
            String orderTemp = "";
            if (TextUtils.isEmpty(orderTemp + "" + orderBackup)) {
                orderBackup = 0L;
            }
            //从标签提取order因子
            if (tags != null && tags.contains("<order>") && tags.contains("</order>")) {
                // Takes the text between the first <order> and the first </order>: tags
                // "<order>123</order>" give 123. Long.parseLong throws NumberFormatException on
                // non-numeric text, which is not caught here and rolls back the upgrade.
                String order = tags.substring(tags.indexOf("<order>") + "<order>".length(), tags.indexOf("</order>"));
                orderBackup = Long.parseLong(order);
            }

            //从标签提取ResArr信息
            String resArrInfoBackup = "";
            // Same extraction for <info>: "<info>p/a.png</info>" gives "p/a.png"; without both
            // tags the backup is an empty string.
            if (tags != null && tags.contains("<info>") && tags.contains("</info>")) {
                resArrInfoBackup = tags.substring(tags.indexOf("<info>") + "<info>".length(), tags.indexOf("</info>"));
            }

            ContentValues v = new ContentValues();
            // Both font coefficients are set to 0 for every existing row.
            Float zeroValue = 0.0F;
            v.put("FONT_TOP_LINE_DISTANCE_COEFFICIENT", zeroValue);
            v.put("FONT_LEFT_LINE_DISTANCE_COEFFICIENT", zeroValue);
            v.put("ORDER_BACKUP", orderBackup);
            v.put("THUMB_120_BACKUP", thumb120);
            // The row is matched on its _id, which is the primary key.
            db.update("TEMPLATE_PREVIEW", v, "_id=? ", new String[]{id + ""});
            // Clearing lets the same ContentValues carry only the RES_ARR column in the next
            // update.
            v.clear();

            //赋值
            v.put("INFO_BACKUP", resArrInfoBackup);
            // The RES_ARR row whose _id equals this row's FILE_TRACKING_ID text gets the info
            // backup; a null id skips the update.
            if (fileTrackingId != null) {
                db.update("RES_ARR", v, "_id=?  ", new String[]{fileTrackingId});
            }
            v.clear();
        }

        } finally {
            cr.close();
        }

        Cursor cr2 = db.query(
                "PREVIEW_DIC",
                new String[]{"_id,PREVIEW_IMAGE"},
                null,
                null,
                null,
                null,
                null,
                null);

        int previewDicId;
        String previewDicImage;
        // Second pass over PREVIEW_DIC: each row's PREVIEW_IMAGE_BACKUP becomes its image when
        // that starts with "http", otherwise an empty string.
        while (cr2.moveToNext()) {
            previewDicId = cr2.getInt(0);
            previewDicImage = cr2.getString(1);
            if (TextUtils.isEmpty(previewDicImage) || !previewDicImage.startsWith("http")) {
                previewDicImage = "";
            }
            ContentValues v2 = new ContentValues();
            v2.put("PREVIEW_IMAGE_BACKUP", previewDicImage);
            db.update("PREVIEW_DIC", v2, "_id=? ", new String[]{previewDicId + ""});
            v2.clear();
        }

        cr2.close();
    }
}
