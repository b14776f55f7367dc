/*
 * Holds one game's data in seven private fields, each with a plain getter and setter and no checks
 * or logic.
 */
package com.lanrenia.sdk.vo;

public class GameVO {
    /**
     * A boxed Long, so an unset id stays null rather than 0.
     */
    private Long gameId;
    private String title;
    private String description;
    private String bg;
    private String downUrl;
    private String samllIcon;
    /**
     * Kept as text; nothing here parses or checks its format.
     */
    private String createTime;

    public Long getGameId() {
        return gameId;
    }

    public void setGameId(Long gameId) {
        this.gameId = gameId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getSamllIcon() {
        return samllIcon;
    }

    public void setSamllIcon(String samllIcon) {
        this.samllIcon = samllIcon;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
