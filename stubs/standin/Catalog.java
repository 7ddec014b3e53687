// Stand-in data of the content API servers: tags, menu categories, brands of every display type,
// their videos and episodes, promoblocks, the TV schedule grid, live streams and the FIFA set.
// Built in code; video dates count back from the moment the catalog is built.
package standin;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Catalog {

    static final int CHANNEL = 1, FIFA_CHANNEL = 235;
    static final String CDN = "http://cdn.tvchannel.example";
    static final ZoneOffset MSK = ZoneOffset.ofHours(3);

    static final String[] TAGS = {"", "Сериалы", "Мелодрамы", "Детективы", "Шоу", "Юмор",
            "Документальные", "Новости", "Кино"};
    /** Menu: id, title, tag ids. */
    static final Object[][] MENU = {
            {11, "Сериалы", new int[]{1, 2, 3}}, {12, "Шоу и юмор", new int[]{4, 5}},
            {13, "Документальные", new int[]{6, 7}}, {14, "Кино", new int[]{8}}};
    /** Brands: id, title, tag ids, sortBy, full videos, clips, anons. */
    private static final Object[][] BRANDS = {
            {101, "Тихая гавань", new int[]{1, 2}, "serial", 16, 2, "Семейная драма о маленьком приморском городке и его жителях."},
            {102, "Следователь Морозов", new int[]{1, 3}, "serial", 12, 2, "Опытный следователь распутывает самые запутанные дела области."},
            {103, "Дом у реки", new int[]{1, 2}, "serial", 8, 1, "История трёх поколений одной семьи, живущей в старом доме у реки."},
            {104, "Огни большого города", new int[]{1, 2}, "serial", 10, 0, "Провинциальная девушка приезжает в столицу, чтобы стать актрисой."},
            {105, "Последний рубеж", new int[]{1, 3}, "serial", 6, 1, "Пограничники далёкой заставы встречают новую угрозу."},
            {106, "Сёстры", new int[]{1, 2}, "serial", 4, 0, "Две сестры после долгой разлуки пытаются снова стать семьёй."},
            {107, "Код доступа", new int[]{1, 3}, "serial", 9, 1, "Программист оказывается в центре расследования громкой кражи данных."},
            {108, "Северный ветер", new int[]{1}, "serial", 7, 0, "Экспедиция полярников зимует на отрезанной от мира станции."},
            {201, "Вечерний разговор", new int[]{4}, "date", 18, 3, "Ток-шоу о главных событиях дня с участием известных гостей."},
            {202, "Утро с нами", new int[]{4}, "date", 5, 2, "Утренняя программа: новости, погода, советы врачей и кулинаров."},
            {203, "Смеяться разрешается", new int[]{4, 5}, "date", 6, 0, "Юмористическая программа с лучшими выступлениями артистов эстрады."},
            {204, "Кулинарный поединок", new int[]{4}, "date", 4, 1, "Два повара соревнуются в приготовлении блюд из одного набора продуктов."},
            {205, "Юмор недели", new int[]{5}, "date", 3, 2, "Подборка самых смешных номеров прошедшей недели."},
            {206, "Танцы со звёздами", new int[]{4}, "date", 4, 0, "Знаменитости учатся танцевать в паре с профессионалами."},
            {301, "Тайны истории", new int[]{6}, "series", 5, 0, "Документальный цикл о загадках прошлого и людях, которые их разгадали."},
            {302, "Вести недели", new int[]{7}, "date", 6, 3, "Итоговая информационная программа о событиях недели."},
            {303, "Планета людей", new int[]{6}, "series", 3, 1, "Путешествия по самым удалённым уголкам страны и мира."},
            {304, "Специальный корреспондент", new int[]{7}, "date", 3, 0, "Авторские расследования и репортажи с места событий."},
            {401, "Звёздный путь домой", new int[]{8}, "series", 1, 1, "Космонавт после долгого полёта заново учится жить на Земле."},
            {402, "Весенний вальс", new int[]{8, 2}, "serial", 1, 0, "Лирическая комедия о случайной встрече на городском балу."},
            {403, "Дорога на север", new int[]{8}, "series", 1, 1, "Дорожное приключение отца и сына через всю страну."},
            {404, "Последний поезд", new int[]{8, 3}, "series", 1, 0, "Детектив, действие которого разворачивается в ночном поезде."},
            {16545, "Большой концерт", new int[]{4}, "date", 2, 0, "Праздничный концерт звёзд эстрады."},
            {501, "Закулисье", new int[]{4}, "series", 0, 4, "Как снимают любимые программы канала: рассказы съёмочной группы."},
            {900, "Футбол", new int[]{}, "date", 18, 0, "Обзоры матчей чемпионата мира по футболу."}};
    static final String[] TEAMS = {"Россия", "Уругвай", "Испания", "Франция", "Бразилия",
            "Германия", "Англия", "Хорватия", "Бельгия", "Швеция"};
    /** Promoblocks: brand ids (0: a promo without a brand). */
    static final int[] PROMO = {101, 201, 401, 301, 0};
    /** Daily schedule from 05:00 Moscow time: start minute of the broadcast day, weekday brand, weekend brand. */
    static final int[][] GRID = {{300, 202, 205}, {540, 302, 303}, {600, 203, 206}, {720, 101, 301},
            {840, 102, 16545}, {960, 201, 203}, {1080, 104, 402}, {1200, 302, 302}, {1260, 103, 206},
            {1380, 304, 401}, {1470, 107, 403}, {1590, 108, 404}};
    /** Live streams: id, double title, hours ahead of Moscow; the first is the channel's default. */
    static final Object[][] LIVES = {{2961, "Европейский дубль", 0}, {2962, "Дубль +2", 2},
            {2963, "Дубль +4", 4}, {2964, "Дубль +6", 6}, {2965, "Футбол. Прямой эфир", 0}};

    static final class Brand {
        int id, channel;
        String title, sortBy, anons;
        int[] tags;
        final List<Video> videos = new ArrayList<>();

        int countFull() {
            int n = 0;
            for (Video v : videos) if (v.type == 1) n++;
            return n;
        }

        Instant date() {
            Instant d = Instant.EPOCH;
            for (Video v : videos) if (v.date.isAfter(d)) d = v.date;
            return d;
        }

        boolean hasAnyTag(int[] wanted) {
            for (int t : tags) for (int w : wanted) if (t == w) return true;
            return false;
        }

        String body() {
            StringBuilder genres = new StringBuilder();
            for (int t : tags) genres.append(genres.length() > 0 ? ", " : "").append(TAGS[t]);
            return "<p>" + anons + "</p><p>Жанр: " + (genres.length() > 0 ? genres : "спорт") + ".</p>";
        }

        /** Serials and series keep episode order; "date" brands list the newest first. */
        Comparator<Video> order() {
            if (sortBy.equals("date")) return (a, b) -> b.date.compareTo(a.date);
            return Comparator.comparingInt((Video v) -> v.number).thenComparingInt(v -> v.type);
        }
    }

    static final class Video {
        int id, episodeId, type, number, duration;
        String episodeTitle;
        Instant date;
        Brand brand;
    }

    final List<Brand> brands = new ArrayList<>();
    final Map<Integer, Brand> brandById = new LinkedHashMap<>();
    final Map<Integer, Video> videoById = new LinkedHashMap<>();

    Catalog(Instant now) {
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        int videoId = 5001, episodeId = 7001;
        for (int i = 0; i < BRANDS.length; i++) {
            Object[] row = BRANDS[i];
            Brand b = new Brand();
            b.id = (Integer) row[0];
            b.title = (String) row[1];
            b.tags = (int[]) row[2];
            b.sortBy = (String) row[3];
            b.anons = (String) row[6];
            b.channel = b.id == 900 ? FIFA_CHANNEL : CHANNEL;
            int full = (Integer) row[4], clips = (Integer) row[5];
            // the newest video of each brand is a few hours to a few days old
            Instant newest = now.minus(Duration.ofHours(2 + 19 * (i % 5)));
            int[] episodes = new int[Math.max(full, 1) + 1];
            for (int n = 1; n <= full; n++) {
                Video v = video(b, videoId++, episodes[n] = episodeId++, 1, n, newest.minus(Duration.ofDays(full - n)));
                if (b.id == 900)
                    v.episodeTitle = "Обзор матча " + TEAMS[n % 10] + " — " + TEAMS[(n * 3 + 1) % 10];
                else if (full == 1)
                    v.episodeTitle = b.title;
                else if (b.sortBy.equals("date"))
                    v.episodeTitle = "Выпуск от " + day.format(v.date.atOffset(MSK));
                else
                    v.episodeTitle = "Серия " + n;
                v.duration = full == 1 ? 5400 + b.id % 1200 : 2580 + (n * 137 + b.id) % 900;
            }
            for (int n = 1; n <= clips; n++) {
                // fragments go with the first episodes of a serial, with the latest releases of a show
                int ofEpisode = Math.max(1, Math.min(b.sortBy.equals("date") ? full - n + 1 : n, full));
                Instant date = newest.minus(Duration.ofDays(full > 0 ? full - ofEpisode : clips - n));
                Video v = video(b, videoId++, full > 0 ? episodes[ofEpisode] : episodeId++, 3,
                        full > 0 ? ofEpisode : n, date.plusSeconds(600));
                v.episodeTitle = full > 0 ? "Фрагмент " + n : "Часть " + n;
                v.duration = 180 + 40 * n;
            }
            brands.add(b);
            brandById.put(b.id, b);
        }
    }

    private Video video(Brand b, int id, int episodeId, int type, int number, Instant date) {
        Video v = new Video();
        v.id = id;
        v.episodeId = episodeId;
        v.type = type;
        v.number = number;
        v.date = date;
        v.brand = b;
        b.videos.add(v);
        videoById.put(id, v);
        return v;
    }

    /** Brands of a channel having any of the tags (null: any), newest first. */
    List<Brand> brands(int channel, int[] tags, boolean needFull, boolean needVideos) {
        List<Brand> list = new ArrayList<>();
        for (Brand b : brands)
            if (b.channel == channel && (tags == null || b.hasAnyTag(tags))
                    && (!needFull || b.countFull() > 0) && (!needVideos || !b.videos.isEmpty()))
                list.add(b);
        list.sort((a, b) -> b.date().compareTo(a.date()));
        return list;
    }

    /** Videos of one episode, the full video first. */
    List<Video> episode(int episodeId) {
        List<Video> list = new ArrayList<>();
        for (Video v : videoById.values()) if (v.episodeId == episodeId) list.add(v);
        list.sort(Comparator.comparingInt(v -> v.type));
        return list;
    }

    static int[] ids(String joined, String separator) {
        return Arrays.stream(joined.split(separator)).filter(s -> !s.isEmpty()).mapToInt(Integer::parseInt).toArray();
    }
}
