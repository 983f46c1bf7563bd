/*
 * Maps UserDomain objects to USER_DOMAIN rows for greenDAO. Unlike the other DAOs here, the key
 * ssId is a primitive long supplied by the caller rather than assigned by SQLite. So every insert
 * stores the given id, and an entity always counts as having a key. Twenty-eight properties share
 * one order across Properties, createTable, bindValues and readEntity. Primitive fields sit in NOT
 * NULL columns and are always bound, while strings may be NULL.
 */
package cn.welvonia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import cn.welvonia.domain.UserDomain;

/**
 * DAO for table "USER_DOMAIN": the signed-in users, keyed by their account id.
 */
public class UserDomainDao extends AbstractDao<UserDomain, Long> {

    public static final String TABLENAME = "USER_DOMAIN";

    public static class Properties {
        /**
         * SsId is both the entity's key and the row id alias "_id". Its type is long.class, not
         * Long, so it cannot be null.
         */
        public final static Property SsId = new Property(0, long.class, "ssId", true, "_id");
        public final static Property AccId = new Property(1, String.class, "accId", false, "ACC_ID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Nickname = new Property(3, String.class, "nickname", false, "NICKNAME");
        public final static Property ProfilePath = new Property(4, String.class, "profilePath", false, "PROFILE_PATH");
        public final static Property BgPath = new Property(5, String.class, "bgPath", false, "BG_PATH");
        /**
         * Sex and the other int and long fields are primitives, which is why createTable declares
         * their columns NOT NULL.
         */
        public final static Property Sex = new Property(6, int.class, "sex", false, "SEX");
        public final static Property Age = new Property(7, int.class, "age", false, "AGE");
        public final static Property Birthday = new Property(8, long.class, "birthday", false, "BIRTHDAY");
        public final static Property Info = new Property(9, String.class, "info", false, "INFO");
        public final static Property AudioInfo = new Property(10, String.class, "audioInfo", false, "AUDIO_INFO");
        public final static Property AudioDuration = new Property(11, long.class, "audioDuration", false, "AUDIO_DURATION");
        public final static Property Mobile = new Property(12, String.class, "mobile", false, "MOBILE");
        public final static Property MobileExists = new Property(13, int.class, "mobileExists", false, "MOBILE_EXISTS");
        public final static Property ViewMobile = new Property(14, String.class, "viewMobile", false, "VIEW_MOBILE");
        public final static Property UserPhotoState = new Property(15, int.class, "userPhotoState", false, "USER_PHOTO_STATE");
        public final static Property InfoComplete = new Property(16, int.class, "infoComplete", false, "INFO_COMPLETE");
        public final static Property SkillNum = new Property(17, long.class, "skillNum", false, "SKILL_NUM");
        public final static Property OfficialMark = new Property(18, int.class, "officialMark", false, "OFFICIAL_MARK");
        public final static Property FollowNum = new Property(19, long.class, "followNum", false, "FOLLOW_NUM");
        public final static Property FansNum = new Property(20, long.class, "fansNum", false, "FANS_NUM");
        public final static Property Frozen = new Property(21, int.class, "frozen", false, "FROZEN");
        public final static Property Vip = new Property(22, long.class, "vip", false, "VIP");
        public final static Property VipIsValid = new Property(23, long.class, "vipIsValid", false, "VIP_IS_VALID");
        public final static Property VipIcoUrl = new Property(24, String.class, "vipIcoUrl", false, "VIP_ICO_URL");
        public final static Property VipIcoUrl2 = new Property(25, String.class, "vipIcoUrl2", false, "VIP_ICO_URL2");
        /**
         * Token and LoginKey are nullable TEXT columns like the other strings, and are last in the
         * column order.
         */
        public final static Property Token = new Property(26, String.class, "token", false, "TOKEN");
        public final static Property LoginKey = new Property(27, String.class, "loginKey", false, "LOGIN_KEY");
    }

    public UserDomainDao(DaoConfig config) {
        super(config);
    }

    public UserDomainDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // "_id" is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the row id and takes
        // whatever ssId is bound. Inserting a second row with the same ssId violates the key,
        // while insertOrReplace replaces the old row.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"USER_DOMAIN\" (\"_id\" INTEGER PRIMARY KEY, \"ACC_ID\" TEXT, \"USERNAME\" TEXT, \"NICKNAME\" TEXT, \"PROFILE_PATH\" TEXT, \"BG_PATH\" TEXT, \"SEX\" INTEGER NOT NULL, \"AGE\" INTEGER NOT NULL, \"BIRTHDAY\" INTEGER NOT NULL, \"INFO\" TEXT, \"AUDIO_INFO\" TEXT, \"AUDIO_DURATION\" INTEGER NOT NULL, \"MOBILE\" TEXT, \"MOBILE_EXISTS\" INTEGER NOT NULL, \"VIEW_MOBILE\" TEXT, \"USER_PHOTO_STATE\" INTEGER NOT NULL, \"INFO_COMPLETE\" INTEGER NOT NULL, \"SKILL_NUM\" INTEGER NOT NULL, \"OFFICIAL_MARK\" INTEGER NOT NULL, \"FOLLOW_NUM\" INTEGER NOT NULL, \"FANS_NUM\" INTEGER NOT NULL, \"FROZEN\" INTEGER NOT NULL, \"VIP\" INTEGER NOT NULL, \"VIP_IS_VALID\" INTEGER NOT NULL, \"VIP_ICO_URL\" TEXT, \"VIP_ICO_URL2\" TEXT, \"TOKEN\" TEXT, \"LOGIN_KEY\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_DOMAIN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserDomain entity) {
        // Clears earlier bindings; the nullable strings below rely on this to go in as NULL when
        // unset.
        stmt.clearBindings();
        // The key is always bound because it is primitive, so a new row gets exactly this ssId;
        // for example, an entity with ssId 1001 is stored with _id 1001.
        stmt.bindLong(1, entity.getSsId());
        String accId = entity.getAccId();
        if (accId != null) {
            stmt.bindString(2, accId);
        }
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }
        String profilePath = entity.getProfilePath();
        if (profilePath != null) {
            stmt.bindString(5, profilePath);
        }
        String bgPath = entity.getBgPath();
        if (bgPath != null) {
            stmt.bindString(6, bgPath);
        }
        // Primitive ints and longs are bound unconditionally, which keeps their NOT NULL columns
        // filled; an int such as sex widens to long for bindLong.
        stmt.bindLong(7, entity.getSex());
        stmt.bindLong(8, entity.getAge());
        stmt.bindLong(9, entity.getBirthday());
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(10, info);
        }
        String audioInfo = entity.getAudioInfo();
        if (audioInfo != null) {
            stmt.bindString(11, audioInfo);
        }
        stmt.bindLong(12, entity.getAudioDuration());
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(13, mobile);
        }
        // Parameter numbers keep running as ordinal plus one; MobileExists, ordinal 13, binds at
        // 14. Shifting one number would put every later value into the wrong column.
        stmt.bindLong(14, entity.getMobileExists());
        String viewMobile = entity.getViewMobile();
        if (viewMobile != null) {
            stmt.bindString(15, viewMobile);
        }
        stmt.bindLong(16, entity.getUserPhotoState());
        stmt.bindLong(17, entity.getInfoComplete());
        stmt.bindLong(18, entity.getSkillNum());
        stmt.bindLong(19, entity.getOfficialMark());
        stmt.bindLong(20, entity.getFollowNum());
        stmt.bindLong(21, entity.getFansNum());
        stmt.bindLong(22, entity.getFrozen());
        stmt.bindLong(23, entity.getVip());
        stmt.bindLong(24, entity.getVipIsValid());
        String vipIcoUrl = entity.getVipIcoUrl();
        if (vipIcoUrl != null) {
            stmt.bindString(25, vipIcoUrl);
        }
        String vipIcoUrl2 = entity.getVipIcoUrl2();
        if (vipIcoUrl2 != null) {
            stmt.bindString(26, vipIcoUrl2);
        }
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(27, token);
        }
        // LOGIN_KEY binds at parameter 28, the last of the table's 28 columns.
        String loginKey = entity.getLoginKey();
        if (loginKey != null) {
            stmt.bindString(28, loginKey);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserDomain entity) {
        // Wraps the Android statement so it goes through the same binding code.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is checked for NULL even though the entity's key is primitive, so a
        // cursor without a key value gives null here.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public UserDomain readEntity(Cursor cursor, int offset) {
        UserDomain entity = new UserDomain();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserDomain entity, int offset) {
        // No null check: _id is the row id and always holds a number. Every field is read at
        // offset plus its ordinal; with offset 0, BIRTHDAY is column 8.
        entity.setSsId(cursor.getLong(offset));
        entity.setAccId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProfilePath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBgPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Primitive columns are read directly with getInt or getLong, matching each field's width;
        // SEX, AGE and the other int fields use getInt.
        entity.setSex(cursor.getInt(offset + 6));
        entity.setAge(cursor.getInt(offset + 7));
        entity.setBirthday(cursor.getLong(offset + 8));
        entity.setInfo(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAudioInfo(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAudioDuration(cursor.getLong(offset + 11));
        entity.setMobile(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMobileExists(cursor.getInt(offset + 13));
        entity.setViewMobile(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUserPhotoState(cursor.getInt(offset + 15));
        entity.setInfoComplete(cursor.getInt(offset + 16));
        entity.setSkillNum(cursor.getLong(offset + 17));
        entity.setOfficialMark(cursor.getInt(offset + 18));
        entity.setFollowNum(cursor.getLong(offset + 19));
        entity.setFansNum(cursor.getLong(offset + 20));
        entity.setFrozen(cursor.getInt(offset + 21));
        entity.setVip(cursor.getLong(offset + 22));
        entity.setVipIsValid(cursor.getLong(offset + 23));
        // String columns go through isNull, so a stored NULL stays null instead of becoming text.
        entity.setVipIcoUrl(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setVipIcoUrl2(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setToken(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setLoginKey(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserDomain entity, long rowId) {
        // For an INTEGER PRIMARY KEY the row id equals the bound ssId, so this writes back the
        // same value; 1001 stays 1001.
        entity.setSsId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserDomain entity) {
        // Boxes the primitive key; a null entity gives null rather than an exception.
        return entity != null ? entity.getSsId() : null;
    }

    @Override
    public boolean hasKey(UserDomain entity) {
        // A primitive key is always present, so this refuses to answer. greenDAO's save() asks
        // hasKey and therefore throws here, which leaves insert, insertOrReplace and update as the
        // ways to store a user.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets update() rewrite an existing user's row, found by its ssId.
        return true;
    }
}
