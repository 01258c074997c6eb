package com.fenvanix.dashboardview;

public final class R {

    public static final class attr {
        public static final int backgroundColor = 2130772251;
        public static final int centerCircleColor = 2130772261;
        public static final int endProgressColor = 2130772254;
        public static final int maxNumber = 2130772256;
        public static final int padding = 2130772248;
        public static final int progressColor = 2130772257;
        public static final int progressStrokeWidth = 2130772249;
        public static final int startNumber = 2130772255;
        public static final int startProgressColor = 2130772253;
        public static final int textColor = 2130772252;
        public static final int tikeStrArray = 2130772258;
        public static final int tikeStrColor = 2130772260;
        public static final int tikeStrSize = 2130772259;
        public static final int unit = 2130772250;
    }

    public static final class color {
        public static final int GREEN = 2131558401;
        public static final int PointerColor = 2131558402;
        public static final int RED = 2131558403;
        public static final int Yellow = 2131558404;
        public static final int colorAccent = 2131558430;
        public static final int colorPrimary = 2131558431;
        public static final int colorPrimaryDark = 2131558432;
        public static final int insideBlue = 2131558452;
        public static final int insideCircle = 2131558453;
        public static final int leftRight = 2131558454;
        public static final int outsideBlue = 2131558733;
        public static final int rightRight = 2131558744;
        public static final int scale = 2131558747;
        public static final int series_not_end = 2131558753;
        public static final int shadow = 2131558754;
        public static final int sienna = 2131558755;
        public static final int silver = 2131558756;
        public static final int skyblue = 2131558757;
        public static final int slateblue = 2131558758;
        public static final int slategray = 2131558759;
        public static final int slategrey = 2131558760;
        public static final int textColor = 2131558765;
        public static final int white = 2131558766;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296286;
        public static final int activity_vertical_margin = 2131296344;
    }

    public static final class string {
        public static final int app_name = 2131230767;
    }

    public static final class styleable {
        public static final int[] DashboardView = {16842901, 16843087, com.fenvanix.dashboardview.R.attr.padding, com.fenvanix.dashboardview.R.attr.progressStrokeWidth, com.fenvanix.dashboardview.R.attr.unit, com.fenvanix.dashboardview.R.attr.backgroundColor, com.fenvanix.dashboardview.R.attr.textColor, com.fenvanix.dashboardview.R.attr.startProgressColor, com.fenvanix.dashboardview.R.attr.endProgressColor, com.fenvanix.dashboardview.R.attr.startNumber, com.fenvanix.dashboardview.R.attr.maxNumber, com.fenvanix.dashboardview.R.attr.progressColor, com.fenvanix.dashboardview.R.attr.tikeStrArray, com.fenvanix.dashboardview.R.attr.tikeStrSize, com.fenvanix.dashboardview.R.attr.tikeStrColor, com.fenvanix.dashboardview.R.attr.centerCircleColor};
        public static final int DashboardView_android_text = 1;
        public static final int DashboardView_android_textSize = 0;
        public static final int DashboardView_backgroundColor = 5;
        public static final int DashboardView_centerCircleColor = 15;
        public static final int DashboardView_endProgressColor = 8;
        public static final int DashboardView_maxNumber = 10;
        public static final int DashboardView_padding = 2;
        public static final int DashboardView_progressColor = 11;
        public static final int DashboardView_progressStrokeWidth = 3;
        public static final int DashboardView_startNumber = 9;
        public static final int DashboardView_startProgressColor = 7;
        public static final int DashboardView_textColor = 6;
        public static final int DashboardView_tikeStrArray = 12;
        public static final int DashboardView_tikeStrColor = 14;
        public static final int DashboardView_tikeStrSize = 13;
        public static final int DashboardView_unit = 4;
    }
}
