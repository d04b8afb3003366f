package net.drarimex.bswh;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.drarimex.bswh.model.ServiceTime;
import net.drarimex.bswh.model.ServicesTable;
import net.drarimex.bswh.utils.Utils;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ServicesTable.getSubjects over the stand-in's service definitions and locations, at fixed times. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTableTest {
    private static final String WEDNESDAY = "2026-12-16T", SATURDAY = "2026-12-19T";
    private final Gson gson = new Gson();
    private JsonArray services;

    /** The locations as the service times answer loads them, keyed by name. */
    @Before
    public void load() throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "server-data.json")), "UTF-8")).getAsJsonObject();
        services = data.getAsJsonArray("services");
        App.instance.serviceTimes = new ArrayMap<>();
        for (JsonElement location : data.getAsJsonArray("locations")) {
            ServiceTime time = gson.fromJson(location, ServiceTime.class);
            App.instance.serviceTimes.put(time.getLocation(), time);
        }
    }

    @After
    public void clock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void voiceSubjectsFollowLanguageLocationDaysAndHours() {
        ServicesTable table = table();
        assertEquals(Arrays.asList("Servicedesk"), subjects(table, "VOICE", "DE", "Berlin", WEDNESDAY + "10:00:00Z"));
        assertEquals(Collections.emptyList(), subjects(table, "VOICE", "DE", "London", WEDNESDAY + "10:00:00Z"));
        // Hardware opens 08:00 local: open in Berlin (UTC+1), closed in London, whose fallback stands in (order 0 sorts last)
        assertEquals(Arrays.asList("Service desk", "Hardware"), subjects(table, "VOICE", "EN", "Berlin", WEDNESDAY + "07:30:00Z"));
        assertEquals(Arrays.asList("Service desk", "Hardware (out of hours)"), subjects(table, "VOICE", "EN", "London", WEDNESDAY + "07:30:00Z"));
        assertEquals(Arrays.asList("Service desk", "Hardware (out of hours)"), subjects(table, "VOICE", "EN", "Berlin", SATURDAY + "10:00:00Z"));
        assertEquals(Arrays.asList("Service desk", "Hardware"), subjects(table, "VOICE", "EN", "Mumbai", WEDNESDAY + "03:00:00Z"));
        // a callback is listed by language alone: its days and hours are the slots' business
        assertEquals(Arrays.asList("Callback"), subjects(table, "CALLBACK", "EN", "New York", SATURDAY + "03:00:00Z"));
        assertEquals(Collections.emptyList(), subjects(table, "CALLBACK", "DE", "Berlin", WEDNESDAY + "10:00:00Z"));
    }

    @Test
    public void closedFallbackHandsOnToItsOwnFallback() {
        // the German service desk made weekdays-only with Hardware as its fallback: on Saturday Hardware is closed too,
        // so its own fallback stands in, whatever its language
        JsonObject german = services.get(3).getAsJsonObject();
        german.addProperty("opening_days", "1,2,3,4,5");
        german.addProperty("fallbackId", "2");
        assertEquals(Arrays.asList("Hardware (out of hours)"), subjects(table(), "VOICE", "DE", "Berlin", SATURDAY + "10:00:00Z"));
        assertEquals(Arrays.asList("Servicedesk"), subjects(table(), "VOICE", "DE", "Berlin", WEDNESDAY + "10:00:00Z"));
    }

    @Test
    public void noSavedLocationReadsHoursAsUtcAndNextOpeningIsAfterNow() {
        assertEquals(Arrays.asList("Servicedesk"), subjects(table(), "VOICE", "DE", "", WEDNESDAY + "10:00:00Z"));
        services.get(3).getAsJsonObject().addProperty("opening_days", "1,2,3,4,5");
        ServicesTable table = table();
        assertEquals(Collections.emptyList(), subjects(table, "VOICE", "DE", "Berlin", SATURDAY + "10:00:00Z"));
        assertEquals(table.nearServiceDate.getMillis(), table.nsd.getMillis()); // Monday next week
    }

    /** The table as the service definitions answer loads it. */
    private ServicesTable table() {
        JsonObject answer = new JsonObject();
        answer.add("Table", services);
        return gson.fromJson(answer, ServicesTable.class);
    }

    private static List<String> subjects(ServicesTable table, String type, String lang, String location, String utc) {
        App.instance.getSharedPreferences("BSWH", Context.MODE_PRIVATE).edit()
                .putString("lang", Utils.encrypt(lang)).putString("location", Utils.encrypt(location)).commit();
        DateTimeUtils.setCurrentMillisFixed(Instant.parse(utc).toEpochMilli());
        return ServicesTable.toSubjectsTxt(table.getSubjects(type), type);
    }
}
