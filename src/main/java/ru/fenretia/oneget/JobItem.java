/*
 * Plain holder for one parsed listing; its fields are package-private and read directly, as
 * JobDetailActivity does with link.
 */
package ru.fenretia.oneget;

public class JobItem {
    String title;
    String link;
    String price;
    String insdt;
    String photo;

    JobItem(String title, String link, String price, String insdt, String photo) {
        this.title = title;
        this.link = link;
        this.price = price;
        this.insdt = insdt;
        this.photo = photo;
    }
}
