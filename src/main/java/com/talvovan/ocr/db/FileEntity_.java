/*
 * Describes the FileEntity type to ObjectBox: its name, model ID, class, ID getter, cursor factory
 * and 25 properties. FileEntityCursor reads each property's model ID from here when it writes a
 * record. The to-many httpImage relation ties this type to HttpImage_ through the fileEntityId
 * property stored on the HttpImage side. The getters simply return the static fields, so
 * everything is fixed once the class has initialised.
 */
package com.talvovan.ocr.db;

 /** @noinspection ALL*/
public final class FileEntity_ implements io.objectbox.EntityInfo<FileEntity> {

    public static final String __ENTITY_NAME = "FileEntity";
    /**
     * Model ID of this entity type; HttpImage_ uses 3, so the two types can be told apart.
     */
    public static final int __ENTITY_ID = 2;
    public static final String __DB_NAME = "FileEntity";
    public static final java.lang.Class<FileEntity> __ENTITY_CLASS = FileEntity.class;
    public static final io.objectbox.internal.CursorFactory<FileEntity> __CURSOR_FACTORY = new FileEntityCursor.Factory();
    static final FileEntityIdGetter __ID_GETTER = new FileEntityIdGetter();
    /**
     * Declared before the Property fields because each of them receives this instance. Static
     * fields initialise in textual order, so moving this line below them would pass null.
     */
    public final static FileEntity_ __INSTANCE = new FileEntity_();

    /**
     * Arguments are the owning metadata, the index in __ALL_PROPERTIES, the model property ID, the
     * Java type and the name. The cursor writes by ID, so index and ID can differ; deviceId, for
     * example, is index 13 but ID 26.
     */
    public final static io.objectbox.Property<FileEntity> imgUrl = new io.objectbox.Property<>(__INSTANCE, 0, 1, String.class, "imgUrl");
    public final static io.objectbox.Property<FileEntity> fileName = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "fileName");
    public final static io.objectbox.Property<FileEntity> actionType = new io.objectbox.Property<>(__INSTANCE, 2, 3, int.class, "actionType");
    public final static io.objectbox.Property<FileEntity> secondActionType = new io.objectbox.Property<>(__INSTANCE, 3, 4, int.class, "secondActionType");
    public final static io.objectbox.Property<FileEntity> watermark = new io.objectbox.Property<>(__INSTANCE, 4, 5, String.class, "watermark");
    /**
     * The extra arguments mark this as the ID property. It has no slot in FileEntityCursor's
     * collect calls; its value is passed as the key of the final put call instead.
     */
    public final static io.objectbox.Property<FileEntity> id = new io.objectbox.Property<>(__INSTANCE, 5, 6, long.class, "id", true, "id");
    public final static io.objectbox.Property<FileEntity> count = new io.objectbox.Property<>(__INSTANCE, 6, 7, int.class, "count");
    public final static io.objectbox.Property<FileEntity> createDate = new io.objectbox.Property<>(__INSTANCE, 7, 15, long.class, "createDate");
    public final static io.objectbox.Property<FileEntity> updateDate = new io.objectbox.Property<>(__INSTANCE, 8, 9, long.class, "updateDate");
    public final static io.objectbox.Property<FileEntity> content = new io.objectbox.Property<>(__INSTANCE, 9, 10, String.class, "content");
    public final static io.objectbox.Property<FileEntity> targetContent = new io.objectbox.Property<>(__INSTANCE, 10, 11, String.class, "targetContent");
    public final static io.objectbox.Property<FileEntity> language = new io.objectbox.Property<>(__INSTANCE, 11, 12, String.class, "language");
    public final static io.objectbox.Property<FileEntity> targetLanguage = new io.objectbox.Property<>(__INSTANCE, 12, 13, String.class, "targetLanguage");
    public final static io.objectbox.Property<FileEntity> deviceId = new io.objectbox.Property<>(__INSTANCE, 13, 26, String.class, "deviceId");
    public final static io.objectbox.Property<FileEntity> appType = new io.objectbox.Property<>(__INSTANCE, 14, 27, String.class, "appType");
    /**
     * Stored as an int and written unchanged, unlike the boolean flags at the end of the list,
     * which the cursor converts to 1 or 0.
     */
    public final static io.objectbox.Property<FileEntity> isCloud = new io.objectbox.Property<>(__INSTANCE, 15, 16, int.class, "isCloud");
    public final static io.objectbox.Property<FileEntity> httpImageId = new io.objectbox.Property<>(__INSTANCE, 16, 19, int.class, "httpImageId");
    public final static io.objectbox.Property<FileEntity> httpFileId = new io.objectbox.Property<>(__INSTANCE, 17, 20, int.class, "httpFileId");
    public final static io.objectbox.Property<FileEntity> httpImagePath = new io.objectbox.Property<>(__INSTANCE, 18, 21, String.class, "httpImagePath");
    public final static io.objectbox.Property<FileEntity> requestId = new io.objectbox.Property<>(__INSTANCE, 19, 28, String.class, "requestId");
    public final static io.objectbox.Property<FileEntity> userId = new io.objectbox.Property<>(__INSTANCE, 20, 31, String.class, "userId");
    public final static io.objectbox.Property<FileEntity> isDelete = new io.objectbox.Property<>(__INSTANCE, 21, 22, boolean.class, "isDelete");
    public final static io.objectbox.Property<FileEntity> isSaveLocal = new io.objectbox.Property<>(__INSTANCE, 22, 29, boolean.class, "isSaveLocal");
    public final static io.objectbox.Property<FileEntity> hasLocal = new io.objectbox.Property<>(__INSTANCE, 23, 33, boolean.class, "hasLocal");
    public final static io.objectbox.Property<FileEntity> officeUrl = new io.objectbox.Property<>(__INSTANCE, 24, 24, String.class, "officeUrl");

    /**
     * Listed in the same order as each property's index argument, 0 through 24.
     */
    public final static io.objectbox.Property<FileEntity>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            imgUrl,
            fileName,
            actionType,
            secondActionType,
            watermark,
            id,
            count,
            createDate,
            updateDate,
            content,
            targetContent,
            language,
            targetLanguage,
            deviceId,
            appType,
            isCloud,
            httpImageId,
            httpFileId,
            httpImagePath,
            requestId,
            userId,
            isDelete,
            isSaveLocal,
            hasLocal,
            officeUrl
    };

    /**
     * The same object as id, returned by getIdProperty.
     */
    public final static io.objectbox.Property<FileEntity> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public java.lang.Class<FileEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public io.objectbox.Property<FileEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<FileEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.IdGetter<FileEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public io.objectbox.internal.CursorFactory<FileEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Used by FileEntityCursor.getId and by the store to read an entity's key without reflection.
     */
    static final class FileEntityIdGetter implements io.objectbox.internal.IdGetter<FileEntity> {

        @Override
        public long getId(FileEntity object) {
            return object.getId();
        }
    }

    /**
     * Describes the one-to-many link from FileEntity to HttpImage. The list comes from
     * getHttpImage, while membership is stored on each HttpImage through its fileEntityId property
     * and ToOne. That is why FileEntity has no column of its own for this link.
     */
    public static final io.objectbox.relation.RelationInfo<FileEntity, HttpImage> httpImage =
            new io.objectbox.relation.RelationInfo<>(FileEntity_.__INSTANCE,
                    HttpImage_.__INSTANCE,
                    new io.objectbox.internal.ToManyGetter<FileEntity>() {
                        @Override
                        public java.util.List<HttpImage> getToMany(FileEntity entity) {
                            return entity.getHttpImage();
                        }
                    }, HttpImage_.fileEntityId, new io.objectbox.internal.ToOneGetter<HttpImage>() {
                        @Override
                        public io.objectbox.relation.ToOne<FileEntity> getToOne(HttpImage entity) {
                            return entity.getFileEntity();
                        }
                    });

}
