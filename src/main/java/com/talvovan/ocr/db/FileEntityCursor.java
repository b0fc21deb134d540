/*
 * Writes FileEntity objects into an ObjectBox store. put reads each field through the entity's
 * getters and sends them to the native cursor in five collect calls that together build one
 * record. It then stores the assigned ID back on the entity and syncs the entity's list of
 * HttpImage children. Property IDs come from the FileEntity_ metadata. Instances are created by
 * the nested Factory, which FileEntity_ exposes as its cursor factory.
 */
package com.talvovan.ocr.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * A cursor used to access the {@link FileEntity} database table.
 *
 * @see Cursor
 */
public final class FileEntityCursor extends Cursor<FileEntity> {


    /**
     * Shared with FileEntity_, so this cursor and the store read an entity's key the same way,
     * through the entity's getId.
     */
    private static final FileEntity_.FileEntityIdGetter ID_GETTER = FileEntity_.__ID_GETTER;

    /**
     * Each constant is a property's model ID taken from FileEntity_ (the third Property
     * constructor argument), not its position there; for example __ID_createDate is 15 while
     * createDate sits at index 7.
     */
    private final static int __ID_imgUrl = FileEntity_.imgUrl.id;
    private final static int __ID_fileName = FileEntity_.fileName.id;
    private final static int __ID_actionType = FileEntity_.actionType.id;
    private final static int __ID_secondActionType = FileEntity_.secondActionType.id;
    private final static int __ID_watermark = FileEntity_.watermark.id;
    private final static int __ID_count = FileEntity_.count.id;
    private final static int __ID_createDate = FileEntity_.createDate.id;
    private final static int __ID_updateDate = FileEntity_.updateDate.id;
    private final static int __ID_content = FileEntity_.content.id;
    private final static int __ID_targetContent = FileEntity_.targetContent.id;
    private final static int __ID_language = FileEntity_.language.id;
    private final static int __ID_targetLanguage = FileEntity_.targetLanguage.id;
    private final static int __ID_deviceId = FileEntity_.deviceId.id;
    private final static int __ID_appType = FileEntity_.appType.id;
    private final static int __ID_isCloud = FileEntity_.isCloud.id;
    private final static int __ID_httpImageId = FileEntity_.httpImageId.id;
    private final static int __ID_httpFileId = FileEntity_.httpFileId.id;
    private final static int __ID_httpImagePath = FileEntity_.httpImagePath.id;
    private final static int __ID_requestId = FileEntity_.requestId.id;
    private final static int __ID_userId = FileEntity_.userId.id;
    private final static int __ID_isDelete = FileEntity_.isDelete.id;
    private final static int __ID_isSaveLocal = FileEntity_.isSaveLocal.id;
    private final static int __ID_hasLocal = FileEntity_.hasLocal.id;
    private final static int __ID_officeUrl = FileEntity_.officeUrl.id;


    /**
     * The native cursor handle is passed to the base class along with the FileEntity_ metadata
     * that describes this entity's properties.
     */
    public FileEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, FileEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(FileEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(FileEntity entity) {
        String imgUrl = entity.getImgUrl();
        // A null string gets ID 0, which makes the collect call skip that slot, so the property is
        // left absent from the record instead of being written.
        int __id1 = imgUrl != null ? __ID_imgUrl : 0;
        String fileName = entity.getFileName();
        int __id2 = fileName != null ? __ID_fileName : 0;
        String watermark = entity.getWatermark();
        int __id5 = watermark != null ? __ID_watermark : 0;
        String content = entity.getContent();
        int __id10 = content != null ? __ID_content : 0;

        // PUT_FLAG_FIRST opens a new record. This call and the middle calls pass key 0, so only
        // the final call carries the entity ID.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, imgUrl, __id2, fileName, __id5, watermark, __id10, content);

        String targetContent = entity.getTargetContent();
        int __id11 = targetContent != null ? __ID_targetContent : 0;
        String language = entity.getLanguage();
        int __id12 = language != null ? __ID_language : 0;
        String targetLanguage = entity.getTargetLanguage();
        int __id13 = targetLanguage != null ? __ID_targetLanguage : 0;
        String deviceId = entity.getDeviceId();
        int __id14 = deviceId != null ? __ID_deviceId : 0;

        // Middle calls pass no flags and only add properties to the record opened above; string
        // properties go four per call.
        collect400000(cursor, 0, 0,
                __id11, targetContent, __id12, language, __id13, targetLanguage, __id14, deviceId);

        String appType = entity.getAppType();
        int __id15 = appType != null ? __ID_appType : 0;
        String httpImagePath = entity.getHttpImagePath();
        int __id22 = httpImagePath != null ? __ID_httpImagePath : 0;
        String requestId = entity.getRequestId();
        int __id18 = requestId != null ? __ID_requestId : 0;
        String userId = entity.getUserId();
        int __id21 = userId != null ? __ID_userId : 0;

        collect400000(cursor, 0, 0,
                __id15, appType, __id22, httpImagePath, __id18, requestId, __id21, userId);

        String officeUrl = entity.getOfficeUrl();
        int __id24 = officeUrl != null ? __ID_officeUrl : 0;

        // Carries officeUrl plus the numeric fields. Unused slots get ID 0 with a null or zero
        // value, so nothing is written for them.
        collect313311(cursor, 0, 0,
                __id24, officeUrl, 0, null, 0, null, 0, null,
                __ID_createDate, entity.getCreateDate(), __ID_updateDate, entity.getUpdateDate(),
                __ID_actionType, entity.getActionType(), __ID_secondActionType, entity.getSecondActionType(),
                __ID_count, entity.getCount(), __ID_isCloud, entity.isCloud(), 0, 0, 0, 0.0);

        // PUT_FLAG_COMPLETE closes the record under entity.getId(). For a new entity whose ID is
        // 0, the store assigns an ID and this call returns it. Booleans are written as 1 or 0.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null,
                __ID_httpImageId, entity.getHttpImageId(), __ID_httpFileId, entity.getHttpFileId(),
                __ID_isDelete, entity.isDelete() ? 1 : 0, __ID_isSaveLocal, entity.isSaveLocal() ? 1 : 0,
                __ID_hasLocal, entity.getHasLocal() ? 1 : 0, 0, 0, 0, 0, 0, 0.0);

        // The ID must be on the entity before the to-many sync below, because the HttpImage rows
        // link back to it by this ID.
        entity.setId(__assignedId);
        attachEntity(entity);
        // Applies pending changes in the HttpImage list now that this entity has its final ID.
        checkApplyToManyToDb(entity.getHttpImage(), HttpImage.class);
        return __assignedId;
    }


    /**
     * Gives the entity the store handle that its relation fields use to load and save related
     * objects.
     */
    private void attachEntity(FileEntity entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    /**
     * Returned through FileEntity_.__CURSOR_FACTORY, so the store can build a FileEntityCursor for
     * each transaction that needs one.
     */
    static final class Factory implements CursorFactory<FileEntity> {
        @Override
        public Cursor<FileEntity> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new FileEntityCursor(tx, cursor, boxStoreForEntities);
        }
    }
}
