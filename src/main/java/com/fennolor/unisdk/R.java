package com.fennolor.unisdk;

public final class R {


    public static final class string {

        public static final int permission_btn_cancel = 0x7f050092;//取消按钮文本

        public static final int permission_btn_gosettings = 0x7f050091;//去设置按钮文本

        public static final int permission_btn_next = 0x7f050090;//下一步按钮文本


        public static final int permission_gosettings_notice = 0x7f05008d;//进入设置提示文本

        public static final int permission_refuse_notice = 0x7f05008c;//拒绝提示文本

        public static final int permission_title = 0x7f05008e;//权限提示标题

    }
}
