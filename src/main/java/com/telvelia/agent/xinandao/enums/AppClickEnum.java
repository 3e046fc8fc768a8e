/*
 * Maps the integer codes 0 to 30, one per constant, to named constants with Chinese descriptions,
 * and converts a code back into its constant.
 */
package com.telvelia.agent.xinandao.enums;

public enum AppClickEnum {
    DEFAULT(0, "默认"),
    ICON(1, "图标"),
    TXT(2, "文本"),
    OPEN(3, "打开"),
    /**
     * UPDATA (4) and UPGRADE (19) share the description "更新" but are separate codes, so compare by
     * value, not description.
     */
    UPDATA(4, "更新"),
    INSTALL(5, "安装"),
    MORE_OPTION(6, "更多选项"),
    MORE_HISTORY(7, "更多最近使用"),
    MORE_FAVORITE(8, "更多我的收藏"),
    MORE_H5WEB(9, "更多小程序"),
    FOLD_HISTORY(10, "收起最近使用"),
    FOLD_FAVORITE(11, "收起我的收藏"),
    FOLD_H5WEB(12, "收起小程序"),

    MORE_OPTION_FAVORITE(13, "收藏"),
    MORE_OPTION_FAVORITE_CANCEL(14, "取消收藏"),

    MORE_OPTION_SHARE(15, "分享"),
    MORE_OPTION_UNINSTALL(16, "卸载"),
    GET(17, "获取"),
    DOWNLOAD(18, "下载"),
    UPGRADE(19, "更新"),

    MORE_OPTION_HIDE_ICON(20, "隐藏图标"),
    MORE_OPTION_HIDE_ICON_CANCEL(21, "取消隐藏"),

    MORE_OPTION_FREEZE(22, "冻结应用"),
    MORE_OPTION_FREEZE_CANCEL(23, "取消冻结"),

    MORE_SAFE_OPTION(24, "更多安全选项"),
    FOLD_SAFE_OPTION(25, "收起安全选项"),
    MORE_SYSTEM_APP_OPTION(26, "更多系统应用"),
    FOLD_SYSTEM_APP_OPTION(27, "收起系统应用"),

    FLUSH_APP_LIST(28, "刷新应用商店"),
    ICON_LONG_CLICK(29, "图标长按"),

    GO_TO_PERMISSION(30, "前往授权"),

    ;

    private final int value;
    private final String description;

    AppClickEnum(int value, String description) {
        this.value = value;
        this.description = description;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Linear scan over all constants; an unknown code such as 99 falls back to DEFAULT, so
     * getStatus(99) and getStatus(0) cannot be told apart.
     */
    public static AppClickEnum getStatus(int value) {
        for (AppClickEnum type : values()) {
            if (type.getValue() == value)
                return type;
        }
        return DEFAULT;
    }
}
