/*
 * Generic reply envelope holding an error code, a message and a data payload whose type each
 * subclass fixes.
 */
package cc.xiaoxi.sm_mobile.bean.response;

import cc.xiaoxi.sm_mobile.bean.BaseBean;

public class BaseResponse<T> extends BaseBean {
    private static final long serialVersionUID = 2L;
    public int error;
    public String msg;
    public T data;

    @Override
    public String toString() {
        return "BaseResponse{" +
                "error=" + error +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
