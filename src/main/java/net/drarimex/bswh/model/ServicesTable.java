package net.drarimex.bswh.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.drarimex.bswh.App;
import net.drarimex.bswh.utils.Utils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ServicesTable
{
    private List<ServiceDefinition> Table;
    public DateTime nearServiceDate;
    public ServiceDefinition nearServiceDef;
    public DateTime nsd;
    public SharedPreferences prefs;

    public ServicesTable()
    {
        // App.instance must already exist. Stored location and language values are read back
        // through Utils.decrypt.
        prefs = App.instance.getSharedPreferences("BSWH", Context.MODE_PRIVATE);
    }

    /**
     * Result of isServiceAvailable; see that method for when each value is returned.
     */
    public enum Availability {
        NO_SERVICE,
        AVAILABLE,
        NO_AVAILABLE
    }

    public class ServiceAvType {
        private Availability availability;
        private List<ServiceDefinition> subjects;

        public ServiceAvType(List<ServiceDefinition> subjects, Availability availability) {
            this.subjects = subjects;
            this.availability = availability;
        }

        public Availability getAvailability() {
            return availability;
        }

        public List<ServiceDefinition> getSubjects() {
            return subjects;
        }
    }

    public void setTable(List<ServiceDefinition> table)
    {
        this.Table = table;
    }

    public List<ServiceDefinition> getTable()
    {

        return Table;
    }


    private CalculatedDateModel calculateDate(ServiceTime myLocation, ServiceDefinition mySubject) {

        // getting the needed information
        // With no saved location the opening hours are read as UTC.
        int offsetHours = myLocation != null ? myLocation.getOffsetHours() : 0;
        int offsetMinutes = myLocation != null ? myLocation.getOffsetMinutes() : 0;
        String opening_time = mySubject.getOpening_time();
        String closing_time = mySubject.getClosing_time();
        // Getting dates from different subjects
        DateTime utc = new DateTime(DateTimeZone.UTC);
        // ISO weekday (1 = Monday … 7 = Sunday) at the location's local time, not the device's.
        // Callers match it against the opening_days text.
        int myDayOfWeek = utc.plusHours(offsetHours).plusMinutes(offsetMinutes).getDayOfWeek();

        // CALCULATION OF DATE FOR SUBJECTS

        DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm");
        DateTime timeOpen = new DateTime(DateTimeZone.UTC).withTime(formatter.parseLocalTime(opening_time));
        DateTime timeClose = new DateTime(DateTimeZone.UTC).withTime(formatter.parseLocalTime(closing_time));

        // Opening and closing times are local to the saved location, so the offset is subtracted
        // to get UTC. For example, with offset +2h 0m and "09:00"–"17:00", the window is
        // 07:00–15:00 UTC on today's UTC date.
        DateTime srvcStart = timeOpen.minusHours(offsetHours).minusMinutes(offsetMinutes);
        DateTime srvcEnd = timeClose.minusHours(offsetHours).minusMinutes(offsetMinutes);

        // it sets +1 day or -1 day
        if (utc.compareTo(srvcEnd) > 0 && utc.compareTo(srvcStart) > 0) { // current time is after both opening and closing
            srvcStart = srvcStart.plusDays(1);
            srvcEnd = srvcEnd.plusDays(1);
        } else if (utc.compareTo(srvcEnd) < 0 && utc.compareTo(srvcStart) < 0) { // current time is before both opening and closing
            srvcStart = srvcStart.minusDays(1);
            srvcEnd = srvcEnd.minusDays(1);
        }

        return new CalculatedDateModel(utc, myDayOfWeek, srvcStart, srvcEnd);
    }


    private void calculateNearAvailableSlot(ServiceDefinition service, int myDayOfWeek, DateTime curTime, DateTime startDate){
        if (nearServiceDate == null) {
            // Sentinel ten weeks ahead, so the first real candidate always replaces it. Until then
            // the first service passed in is kept as nearServiceDef.
            nearServiceDate=(new DateTime(DateTimeZone.UTC).plusWeeks(10));
            nearServiceDef =service;
        }
        // Transforming opening_days based on calculated WeekDays
        String opening_days = service.getOpening_days();
        List<String> list = Arrays.asList(opening_days.split(","));
        for (int i = 0; i < list.size(); i++) {
            // Moves the window start to the listed weekday within the same Monday-to-Sunday week,
            // keeping the time of day. A non-numeric entry, or a day outside 1–7, throws to the
            // caller's catch.
            DateTime auxServiceDate = startDate.dayOfWeek().setCopy(Integer.parseInt(list.get(i)));
            DateTime auxServiceDateLocal = startDate.dayOfWeek().setCopy(Integer.parseInt(list.get(i)));
            if (curTime.compareTo(auxServiceDate)>0){
                auxServiceDate = auxServiceDate.plusWeeks(1);
                auxServiceDateLocal = auxServiceDateLocal.plusWeeks(1);
            }
            //Choose the most next available date among servicesTable
            if (curTime.compareTo(auxServiceDate)<0 && auxServiceDate.compareTo(nearServiceDate)<0) {
                DateTimeZone timeZoneId = DateTimeZone.getDefault();
                nearServiceDate =(auxServiceDate);
                nsd =(auxServiceDateLocal.withZone(timeZoneId));
                nearServiceDef =service;
            }
        }

    }

    private ServiceDefinition getFallbackSubject(ServiceDefinition subject) {

        // declaring needed variables
        ServiceTime myLocation = App.instance.serviceTimes.get(Utils.decrypt(prefs.getString("location","")));
        String fallbackId = subject.getFallbackId();
        if (!fallbackId.isEmpty()) {
            // setting a "Fallback" subject in case of no "regular" services.
            for (ServiceDefinition fs : this.Table) {
                if (fs.getServiceDefinitionID().equals(fallbackId) && fs.getServiceType().equals(subject.getServiceType())) { // if fallbackID corresponds to a service (subject), return the fallback subject
                    // this model includes day, current time, starting and end times
                    if (fs.getServiceType().equals("VOICE") || fs.getServiceType().equals("CHAT")) {
                        try {

                            CalculatedDateModel calculatedDate = calculateDate(myLocation, fs);

                            // apply calculations and checkings
                            if (fs.getOpening_days().contains("" + calculatedDate.getMyDayOfWeek()) && calculatedDate.getMyUTCCurTime().isBefore(calculatedDate.getSrvcEnd()) && calculatedDate.getMyUTCCurTime().isAfter(calculatedDate.getSrvcStart())) { // if the day of FB subject is open and current time is between opening and ending times
                                // The flag stays set until resetFallbackServices. While it is set,
                                // getSubjects includes this entry whatever its language.
                                fs.setFallback(true);
                                return fs;

                            } else { // if the day of FB subject is closed
                                // When the fallback is closed too, its own fallback is tried next,
                                // following the chain until one is open or an id is empty.
                                return getFallbackSubject(fs);
                            }
                        } catch (Exception e) { // on any error, go on with the next subject
                        }
                    }
                }
            }
        }
        return null;
    }

    private ArrayList<ServiceDefinition> removeDuplicates(ArrayList<ServiceDefinition> list) {
        // Store unique items in result.
        Set<ServiceDefinition> sortingSet = new HashSet<>();
        // Duplicates are judged by ServiceDefinition's equals/hashCode. The set loses the order,
        // but sortSubjects restores one afterwards.
        sortingSet.addAll(list);
        list.clear();
        list.addAll(sortingSet);
        ArrayList<ServiceDefinition> toRemove = new ArrayList<>();
        // Remove subjects that are the fallback of another subject in the list
        for (ServiceDefinition item : list) {

            for (ServiceDefinition other : list) {
                // Drops any item that is the fallback of another listed item. Items are collected
                // first because removing during the loop would throw
                // ConcurrentModificationException.
                if (item.getServiceDefinitionID().equals(other.getFallbackId()) ) {
                    toRemove.add(item);

                }
            }
        }
        for (ServiceDefinition item : toRemove) {
            list.remove(item);
        }
        return list;
    }

    private ArrayList<ServiceDefinition> sortSubjects(ArrayList<ServiceDefinition> subject) {
        ArrayList<ServiceDefinition> auxShow = new ArrayList<ServiceDefinition>();
        ArrayList<ServiceDefinition> auxNoShow =  new ArrayList<ServiceDefinition>();
        // double loader to sort subjects alphabetically or numerically
        for(ServiceDefinition item : subject) {
            // Entries with a null showOrder are left out of the result entirely.
            if (item.getShowOrder()!=null) {
                if (item.getShowOrder().isEmpty() || item.getShowOrder().equals(" ") || item.getShowOrder().equals("0")) {
                    auxNoShow.add(item); // this array will be sorted alphabetically
                } else {
                    auxShow.add(item); // this array will be sorted numerically
                }
            }
        }
        // All display elements goes sorted numerically
        Collections.sort(auxShow);
        // All non-display elements goes alphabetically
        Collections.sort(auxNoShow, new Comparator<ServiceDefinition>() {
            @Override
            public int compare(ServiceDefinition mine, ServiceDefinition other) {
                return mine.getDisplayName().compareToIgnoreCase(other.getDisplayName());
            }
        });
        // Both arrays are joint to show in the correct order
         auxShow.addAll(auxNoShow);
        return auxShow;
    }

    /**
     * Display names of the given type, in input order.
     */
    public static List<String> toSubjectsTxt(List<ServiceDefinition> subjects, String serviceType) {
        List<String> strList = new ArrayList<>();
        for (ServiceDefinition object : subjects) {
            if (object.getServiceType().equals(serviceType)) {
                strList.add(object.getDisplayName());
            }
        }
        return strList;
    }

    /**
     * First CHAT entry in table order, ignoring location, language and hours; null if there is
     * none.
     */
    public ServiceDefinition getChatServ() {

        for (ServiceDefinition svc : this.Table) {
            if (svc.getServiceType().contentEquals("CHAT"))
                return svc;
        }

        return null;
    }

    public Set<String> getDifferentServices() {
        // declaring needed variables
        Set<String> services = new HashSet<>();
        for (ServiceDefinition mySubject : this.Table) {// travelling trough the global object if there are active services
            String selectLocation = null;
            try {
                // UTF-8 is always supported, so the catch is not reached. Malformed percent
                // escapes throw IllegalArgumentException, which is not caught here.
                selectLocation = URLDecoder.decode(mySubject.getSelect_Location(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (selectLocation.contains(Utils.decrypt(prefs.getString("location","")))
                    && mySubject.getR_Language().contains(Utils.decrypt(prefs.getString("lang","")))) {
                // A type is reported only when at least one of its subjects is open now, or has an
                // open fallback.
                List<ServiceDefinition> availableSubjects = App.instance.servicesTable.getSubjects(mySubject.getServiceType());
                if (availableSubjects.size()!=0) {
                    services.add(mySubject.getServiceType());
                }
            }
        }
        // return the available services (options) available
        return services;
    }

    /**
     * NO_SERVICE when no entry of the type matches the saved location and language. NO_AVAILABLE
     * when some match but none is open now, and no fallback is open either. Otherwise AVAILABLE.
     */
    public ServiceAvType isServiceAvailable(String serviceTypeToCheck) {
        boolean status = false;

        // this gets the subjects directly from our global ServicesTable object
        for (ServiceDefinition mySubject : this.Table) {
            // this part is necessary to decode URI from ServicesTable global object
            String selectLocation = null;
            try {
                selectLocation = URLDecoder.decode(mySubject.getSelect_Location(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // flags to the code and rest of the app send to the user the corresponding message
            if (serviceTypeToCheck.contentEquals(mySubject.getServiceType()) && selectLocation.contains(Utils.decrypt(prefs.getString("location","")))
                    && mySubject.getR_Language().contains(Utils.decrypt(prefs.getString("lang","")))) {
                status = true;
                break;
            }
        }

        if (status) {
            // This also refreshes nearServiceDate and nearServiceDef, which callers can read after
            // NO_AVAILABLE.
            List<ServiceDefinition> availableSubjects = App.instance.servicesTable.getSubjects(serviceTypeToCheck);
            if (availableSubjects.size()==0) {
                return new ServiceAvType(availableSubjects, Availability.NO_AVAILABLE);
            } else {
                return new ServiceAvType(availableSubjects, Availability.AVAILABLE);
            }
        } else {
            return new ServiceAvType(new ArrayList<>(), Availability.NO_SERVICE);
        }
    }

    public List<ServiceDefinition> getSubjects(String serviceType) {
        // Refresh the Next possible Service Date
        nearServiceDate = null;
        nearServiceDef = null;
        // declaring needed variables
        String lang = Utils.decrypt(prefs.getString("lang",""));
        ServiceTime myLocation = App.instance.serviceTimes.get(Utils.decrypt(prefs.getString("location","")));
        String loc = Utils.decrypt(prefs.getString("location",""));

        ArrayList<ServiceDefinition> subject = new ArrayList<ServiceDefinition>();
        for (ServiceDefinition mySubject : this.Table) {  // travelling trough the global object if there are active services
            // Entries without a Select_Location are never listed, for any service type.
            if (!mySubject.getSelect_Location().isEmpty()) {
                // CALLBACK and TECHBAR skip the hours and location checks and are listed on an
                // exact language match alone.
                if (((serviceType.equals("CALLBACK") && mySubject.getServiceType().equals("CALLBACK")) ||
                        (serviceType.equals("TECHBAR") && mySubject.getServiceType().equals("TECHBAR")))
                        && lang.contentEquals(mySubject.getR_Language())) {
                    subject.add(mySubject);
                    continue;
                }
                // Language must match exactly here, while isServiceAvailable and
                // getDifferentServices use substring matching.
                if ((serviceType.contentEquals(mySubject.getServiceType())) && (mySubject.isFallback() ||
                        (!mySubject.isFallback() && lang.contentEquals(mySubject.getR_Language())))) { // if serviceType of the method call matches the subject and it is fallback or matches the current selected language
                    try {
                        // this part is necessary to decode uri from ServicesTable global object
                        String locationDecoded = URLDecoder.decode(mySubject.getSelect_Location(), "UTF-8");
                        if (locationDecoded.isEmpty()) {
                            locationDecoded = "\"default\"";
                        }
                        String currServiceLocation = "";
                        // With no saved location, the location filter is not applied.
                        if (myLocation != null) {
                            currServiceLocation = URLDecoder.decode(myLocation.getLocation(), "UTF-8");
                            if (!locationDecoded.contains(currServiceLocation)) {
                                continue;
                            }
                        }

                        CalculatedDateModel calculatedDate = calculateDate(myLocation, mySubject);
                        // apply calculations and checkings
                        if (mySubject.getOpening_days().contains("" + calculatedDate.getMyDayOfWeek()) && calculatedDate.getMyUTCCurTime().isBefore(calculatedDate.getSrvcEnd()) && calculatedDate.getMyUTCCurTime().isAfter(calculatedDate.getSrvcStart())) {
                            subject.add(mySubject);

                        } else { // if opening_days is available but it is closed, let's get the FB
                            ServiceDefinition fallbackSubject = getFallbackSubject(mySubject);
                            if (fallbackSubject != null) { // if a fallback subject was found, add it to the array and go to the next element in ServicesTable
                                subject.add(fallbackSubject);

                            } else { // if no fallback was found, call the method to get the nearestDate
                                // Only reached when the entry is closed and no fallback is open.
                                // The entry then competes for nearServiceDate.
                                calculateNearAvailableSlot(mySubject, calculatedDate.getMyDayOfWeek(), calculatedDate.getMyUTCCurTime(), calculatedDate.getSrvcStart());
                                continue;
                            }
                        }
                    } catch (Exception e) { // on any error, continue with the next element in ServicesTable
                        continue;
                    }
                }
            }
        }

        // removing duplicates from subjects call
        subject = removeDuplicates(subject);
        // sorting alphabetically and numerically as end.
        subject= sortSubjects(subject);
        return subject;
    }

    /**
     * Clears the fallback flags set by getFallbackSubject, so language filtering applies again.
     */
    public void resetFallbackServices() {
        for (ServiceDefinition serv : this.Table) {
            serv.setFallback(false);
        }
    }

}
