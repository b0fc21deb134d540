/*
 * Writes HttpImage objects into an ObjectBox store. Before writing, put stores the linked
 * FileEntity through its own cursor if that target has not been saved yet, so its ID is known. It
 * then sends the fields in two collect calls, the second of which completes the record and returns
 * the ID. Property IDs come from HttpImage_, and instances are made by the nested Factory that
 * HttpImage_ exposes.
 */
package com.talvovan.ocr.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * A cursor used to access the {@link HttpImage} database table.
 *
 * @see Cursor
 */
public final class HttpImageCursor extends Cursor<HttpImage> {


    /**
     * Shared with HttpImage_, so the cursor and the store read the key the same way, through
     * getId.
     */
    private static final HttpImage_.HttpImageIdGetter ID_GETTER = HttpImage_.__ID_GETTER;

    /**
     * Model property IDs from HttpImage_, not positions; for example __ID_fileEntityId is 4 while
     * the property sits at index 10.
     */
    private final static int __ID_imageId = HttpImage_.imageId.id;
    private final static int __ID_imagePath = HttpImage_.imagePath.id;
    private final static int __ID_requestId = HttpImage_.requestId.id;
    private final static int __ID_deviceId = HttpImage_.deviceId.id;
    private final static int __ID_appType = HttpImage_.appType.id;
    private final static int __ID_filePath = HttpImage_.filePath.id;
    private final static int __ID_isDelete = HttpImage_.isDelete.id;
    private final static int __ID_createTime = HttpImage_.createTime.id;
    private final static int __ID_updateTime = HttpImage_.updateTime.id;
    private final static int __ID_fileEntityId = HttpImage_.fileEntityId.id;


    public HttpImageCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, HttpImage_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(HttpImage entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(HttpImage entity) {
        {
            // Store a new related FileEntity first so its ID can be referenced
            ToOne<FileEntity> relFileEntity = entity.getFileEntity();
            // A target that still needs saving is put first, so it has an ID before fileEntityId
            // is written below; a target that is already stored skips this step.
            if (relFileEntity != null && relFileEntity.internalRequiresPutTarget()) {
                Cursor<FileEntity> targetCursor = getRelationTargetCursor(FileEntity.class);
                try {
                    relFileEntity.internalPutTarget(targetCursor);
                } finally {
                    // The cursor is closed in finally, so it is released even when the target put
                    // throws.
                    targetCursor.close();
                }
            }
        }

        String imagePath = entity.getImagePath();
        // A null string maps to ID 0, so the collect call leaves that property out.
        int __id2 = imagePath != null ? __ID_imagePath : 0;
        String requestId = entity.getRequestId();
        int __id3 = requestId != null ? __ID_requestId : 0;
        String deviceId = entity.getDeviceId();
        int __id4 = deviceId != null ? __ID_deviceId : 0;
        String appType = entity.getAppType();
        int __id5 = appType != null ? __ID_appType : 0;

        // Opens the record with the four strings; key 0 here because only the completing call
        // carries the entity ID.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id2, imagePath, __id3, requestId, __id4, deviceId, __id5, appType);

        String filePath = entity.getFilePath();
        int __id6 = filePath != null ? __ID_filePath : 0;

        // Completes the record. fileEntityId takes the ToOne target ID, which is the freshly
        // assigned one when the target was saved above. For a new image with ID 0, the store
        // returns a new ID.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __id6, filePath, 0, null, 0, null, 0, null,
                __ID_createTime, entity.getCreateTime(), __ID_updateTime, entity.getUpdateTime(),
                __ID_fileEntityId, entity.getFileEntity().getTargetId(), __ID_imageId, entity.getImageId(),
                __ID_isDelete, entity.isDelete() ? 1 : 0, 0, 0, 0, 0, 0, 0.0);

        // Writing the assigned ID back lets later puts update this record instead of inserting
        // another.
        entity.setId(__assignedId);
        attachEntity(entity);
        return __assignedId;
    }


    /**
     * Gives the entity the store handle its ToOne uses to resolve the linked FileEntity.
     */
    private void attachEntity(HttpImage entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    /**
     * Returned through HttpImage_.__CURSOR_FACTORY so the store can create an HttpImageCursor for
     * a transaction.
     */
    static final class Factory implements CursorFactory<HttpImage> {
        @Override
        public Cursor<HttpImage> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new HttpImageCursor(tx, cursor, boxStoreForEntities);
        }
    }
}
