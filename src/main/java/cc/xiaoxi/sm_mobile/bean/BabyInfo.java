/*
 * Serializable record of a child's profile (nickname, age, sex) that DeviceInfo carries;
 * MyItemAdapter shows its nickname.
 */
package cc.xiaoxi.sm_mobile.bean;

public class BabyInfo extends BaseBean {
    private static final long serialVersionUID = 2L;
    public static final int SEX_BOY = 1;
    public static final int SEX_GRIL = 0;

    public int age = 0;
    /**
     * Matches SEX_BOY and SEX_GRIL; a new instance counts as a boy until this is set.
     */
    public int sex = 1;//1=男宝，0=女宝
    public String nickname = "宝贝";

    @Override
    public String toString() {
        return "BabyInfo{" +
                "nickname='" + nickname + '\'' +
                ", age=" + age +
                ", sex=" + sex +
                '}';
    }
}
