package omega.weja.com;

/**
 * One card of the main menu: its title, a subtitle and its thumbnail drawable id.
 */
public class MenuAlbumItem {
    private String title;
    private String subTitle;
    private int thumbnail;

    public MenuAlbumItem(String title, String subTitle, int thumbnail) {
        this.title = title;
        this.subTitle = subTitle;
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getThumbnail() {
        return thumbnail;
    }
}
