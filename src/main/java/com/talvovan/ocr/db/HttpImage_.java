/*
 * Describes the HttpImage type to ObjectBox: its name, model ID, class, ID getter, cursor factory
 * and 11 properties. HttpImageCursor reads the property model IDs from here when writing. The
 * fileEntity relation links each image to one FileEntity through the fileEntityId property. That
 * same property backs the reverse list declared in FileEntity_.httpImage.
 */
package com.talvovan.ocr.db;

 /** @noinspection ALL*/
public final class HttpImage_ implements io.objectbox.EntityInfo<HttpImage> {

    public static final String __ENTITY_NAME = "HttpImage";
    /**
     * Model ID of this entity type; FileEntity_ uses 2.
     */
    public static final int __ENTITY_ID = 3;
    public static final String __DB_NAME = "HttpImage";
    public static final java.lang.Class<HttpImage> __ENTITY_CLASS = HttpImage.class;
    public static final io.objectbox.internal.CursorFactory<HttpImage> __CURSOR_FACTORY = new HttpImageCursor.Factory();
    static final HttpImageIdGetter __ID_GETTER = new HttpImageIdGetter();
    /**
     * Must precede the Property fields, which receive this instance; static fields initialise in
     * textual order.
     */
    public final static HttpImage_ __INSTANCE = new HttpImage_();

    /**
     * Unlike in FileEntity_, the ID property here is at index 0. The extra arguments mark it as
     * the key that the cursor passes to its completing put.
     */
    public final static io.objectbox.Property<HttpImage> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static io.objectbox.Property<HttpImage> imageId = new io.objectbox.Property<>(__INSTANCE, 1, 2, int.class, "imageId");
    public final static io.objectbox.Property<HttpImage> imagePath = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "imagePath");
    public final static io.objectbox.Property<HttpImage> requestId = new io.objectbox.Property<>(__INSTANCE, 3, 5, String.class, "requestId");
    public final static io.objectbox.Property<HttpImage> deviceId = new io.objectbox.Property<>(__INSTANCE, 4, 9, String.class, "deviceId");
    public final static io.objectbox.Property<HttpImage> appType = new io.objectbox.Property<>(__INSTANCE, 5, 10, String.class, "appType");
    public final static io.objectbox.Property<HttpImage> filePath = new io.objectbox.Property<>(__INSTANCE, 6, 11, String.class, "filePath");
    public final static io.objectbox.Property<HttpImage> isDelete = new io.objectbox.Property<>(__INSTANCE, 7, 6, boolean.class, "isDelete");
    public final static io.objectbox.Property<HttpImage> createTime = new io.objectbox.Property<>(__INSTANCE, 8, 7, long.class, "createTime");
    public final static io.objectbox.Property<HttpImage> updateTime = new io.objectbox.Property<>(__INSTANCE, 9, 8, long.class, "updateTime");
    /**
     * Holds the ID of the linked FileEntity. HttpImageCursor fills it from the ToOne target ID,
     * and both relation descriptions name it as the link column.
     */
    public final static io.objectbox.Property<HttpImage> fileEntityId = new io.objectbox.Property<>(__INSTANCE, 10, 4, long.class, "fileEntityId", true);

    /**
     * Ordered by each property's index argument, 0 through 10.
     */
    public final static io.objectbox.Property<HttpImage>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            imageId,
            imagePath,
            requestId,
            deviceId,
            appType,
            filePath,
            isDelete,
            createTime,
            updateTime,
            fileEntityId
    };

    public final static io.objectbox.Property<HttpImage> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public java.lang.Class<HttpImage> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public io.objectbox.Property<HttpImage>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<HttpImage> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.IdGetter<HttpImage> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.internal.CursorFactory<HttpImage> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Used by HttpImageCursor.getId and the store to read an image's key.
     */
    static final class HttpImageIdGetter implements io.objectbox.internal.IdGetter<HttpImage> {

        @Override
        public long getId(HttpImage object) {
            return object.getId();
        }
    }

    /**
     * The to-one side of the link: the target is FileEntity_, the stored key is fileEntityId, and
     * the ToOne comes from getFileEntity. FileEntity_.httpImage reads the same property in the
     * reverse direction.
     */
    public static final io.objectbox.relation.RelationInfo<HttpImage, FileEntity> fileEntity =
            new io.objectbox.relation.RelationInfo<>(HttpImage_.__INSTANCE,
                    FileEntity_.__INSTANCE, fileEntityId, new io.objectbox.internal.ToOneGetter<HttpImage>() {
                        @Override
                        public io.objectbox.relation.ToOne<FileEntity> getToOne(HttpImage entity) {
                            return entity.getFileEntity();
                        }
                    });

}
