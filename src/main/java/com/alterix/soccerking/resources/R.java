package com.alterix.soccerking.resources;

public final class R {

    public static final class drawable {
        public static final int push_icon = 0x7f06009b;
    }

    public static final class string {
        public static final int Local_Push_Text_I = 0x7f0a0002;
        public static final int Local_Push_Text_J = 0x7f0a0003;
        public static final int app_id = 0x7f0a0023;
        public static final int Local_Push_Text_G = 0x7f0a0000;
        public static final int Local_Push_Text_H = 0x7f0a0001;
    }
}
