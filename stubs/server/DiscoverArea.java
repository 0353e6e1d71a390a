package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The Discover tab's featured videos (/v1/discover/featuredVideos): the video contents that the
 * viewer may see, the most liked first, then the most viewed.
 */
public final class DiscoverArea implements Backend.Area {
    @Override
    public void register(Backend b) {
        ContentArea contents = b.area(ContentArea.class);
        b.on("/v1/discover/featuredVideos", c -> {
            List<ContentArea.Content> videos = contents.feed(c.uid(), v -> v.type == ContentArea.VIDEO);
            videos.sort(Comparator.<ContentArea.Content>comparingInt(v -> v.likes.size()).thenComparingInt(v -> v.views).reversed());
            List<Object> list = new ArrayList<>();
            for (ContentArea.Content v : videos) list.add(contents.lists(c.uid(), v.id));
            return c.page(list, 20);
        });
    }
}
