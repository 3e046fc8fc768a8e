/*
 * Ten download and upgrade states with codes 0 to 9 and Chinese labels, plus a lookup from code to
 * state.
 */
package com.telvelia.agent.xinandao.enums;

/**
 * 下载状态枚举
 */
public enum DownloadStatusEnum {
    DEFAULT(0, "未开始"),
    DOWNLOADING(1, "下载中"),
    DOWNLOAD_SUCCESS(2, "下载成功"),
    DOWNLOAD_FAILED(3, "下载失败"),
    INSTALL_SUCCESS(4, "安装成功"),
    UNINSTALL_SUCCESS(5, "卸载成功"),
    UPGRADE_DEFAULT(6, "准备升级"),
    UPGRADEING(7, "升级中"),
    UPGRADE_SUCCESS(8, "升级成功"),
    UPGRADE_FAILED(9, "升级失败"),;

    private final int value;
    private final String description;

    DownloadStatusEnum(int value, String description) {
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
     * Any code outside 0 to 9, for example -1 or 10, maps to DEFAULT, the not-started state, the
     * same result as code 0.
     */
    public static DownloadStatusEnum getStatus(int value) {
        for (DownloadStatusEnum status : values()) {
            if (status.getValue() == value)
                return status;
        }
        return DEFAULT;
    }

}
