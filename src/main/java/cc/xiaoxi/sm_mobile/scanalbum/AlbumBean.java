/*
 * Serializable data holder for one album record: an id and name set at construction, plus optional
 * counts, timestamps, owner and device ids, a cover, a photo list and single-picture fields, all
 * read and written through plain getters and setters. Being Serializable lets an instance travel
 * as an Intent extra, which is how ScanLocalAlbumActivity receives it under
 * Constant.PARAMS_ALBUM_BEAN.
 */
package cc.xiaoxi.sm_mobile.scanalbum;

import java.io.Serializable;
import java.util.List;

public class AlbumBean implements Serializable {

    /**
     * Fixed explicitly so Java serialization does not derive the id from the class shape; adding
     * or removing fields then does not by itself make saved or in-flight instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
    private int albumId;
    private String albumName;
    private String albumCount;
    private String created;
    private String customerId;
    private String albumCover;
    private String deviceId;
    private String lastmodify;
    private String date;
    /**
     * Photos of the album; for the whole bean to serialize, every PhotoBean in this list must be
     * serializable too.
     */
    private List<PhotoBean> albumSource;
    private int pictureId;
    private String picDesc;
    private String gpsTag;

    private String members;

    /**
     * Only the id and name are set here; every other field stays null, or 0 for pictureId, until
     * its setter is called.
     */
    public AlbumBean(int albumId, String albumName) {
        this.albumId = albumId;
        this.albumName = albumName;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;

    }

    public String getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(String albumCount) {
        this.albumCount = albumCount;

    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;

    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;

    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;

    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getLastmodify() {
        return lastmodify;
    }

    public void setLastmodify(String lastmodify) {
        this.lastmodify = lastmodify;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<PhotoBean> getAlbumSource() {
        return albumSource;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getAlbumSource.
     */
    public void setAlbumSource(List<PhotoBean> albumSource) {
        this.albumSource = albumSource;
    }

    public int getPictureId() {
        return pictureId;
    }

    public void setPictureId(int pictureId) {
        this.pictureId = pictureId;
    }

    public String getPicDesc() {
        return picDesc;
    }

    public void setPicDesc(String picDesc) {
        this.picDesc = picDesc;
    }

    public String getGpsTag() {
        return gpsTag;
    }

    public void setGpsTag(String gpsTag) {
        this.gpsTag = gpsTag;
    }

    @Override
    public String toString() {
        // Includes every field, with null ones printed as null; albumSource is rendered through
        // the list's own toString, which calls toString on each PhotoBean.
        return "AlbumBean{" +
                "albumId=" + albumId +
                ", pictureId=" + pictureId +
                ", albumName='" + albumName + '\'' +
                ", albumCount='" + albumCount + '\'' +
                ", created='" + created + '\'' +
                ", customerId='" + customerId + '\'' +
                ", albumCover='" + albumCover + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", lastmodify='" + lastmodify + '\'' +
                ", date='" + date + '\'' +
                ", picDesc='" + picDesc + '\'' +
                ", gpsTag='" + gpsTag + '\'' +
                ", members='" + members + '\'' +
                ", albumSource=" + albumSource +
                '}';
    }
}
