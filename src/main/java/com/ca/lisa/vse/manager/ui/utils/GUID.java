/*
 * Wraps a java.util.UUID and renders it as a 32-character upper-case hex string with no hyphens.
 * Values come either from a shared time-based generator bound to an Ethernet address taken from a
 * network interface, or from java.util.UUID's random generator. The static newGUID methods build
 * one instance and return only its string. Equality and hash code delegate to the wrapped UUID.
 * The main method times the two generators over rounds of 500,000 values and checks each batch for
 * duplicate strings.
 */
package com.ca.lisa.vse.manager.ui.utils;

import com.fasterxml.uuid.EthernetAddress;
import com.fasterxml.uuid.Generators;
import com.fasterxml.uuid.impl.TimeBasedGenerator;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class GUID {

    private static final EthernetAddress ETHERNET_ADDRESS = EthernetAddress.fromInterface();

    /**
     * Built once when the class loads and shared by all instances, so every time-based value uses
     * the same node address.
     */
    private static final TimeBasedGenerator UUID_GENERATOR = Generators.timeBasedGenerator(ETHERNET_ADDRESS);

    public static String newGUID() {
        return (new GUID()).toString();
    }

    public static String newGUID(Type type) {
        return (new GUID(type)).toString();
    }

    public static String newGUIDHex() {
        // Returns exactly what newGUID returns, since toString already yields the hex form.
        return newGUID();
    }

    public enum Type {
        TIME, DCE_SECURITY, NAME, RANDOM
    }

    private UUID guts;

    public GUID() {
        this(Type.TIME);
    }

    /**
     * Only TIME and RANDOM produce a value; DCE_SECURITY and NAME throw
     * UnsupportedOperationException.
     */
    public GUID(Type type) {
        if (type == Type.TIME) {
            guts = UUID_GENERATOR.generate();
        } else if (type == Type.DCE_SECURITY) {
            throw new UnsupportedOperationException();
        } else if (type == Type.NAME) {
            throw new UnsupportedOperationException();
        } else if (type == Type.RANDOM) {
            guts = java.util.UUID.randomUUID();
        }
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes means a subclass instance never equals a GUID, even when both
        // wrap the same UUID.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final GUID guid = (GUID) o;

        if (!guts.equals(guid.guts)) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        return guts.hashCode();
    }

    // Upper-case hex of the most and least significant bits, 16 digits each, without hyphens.
    public String toString() {
        // Zero padding keeps the result at 32 characters: a most significant value of 1 prints as
        // fifteen zeros followed by 1. Negative longs print as their two's-complement bits, so no
        // minus sign appears.
        String hex = String.format("%016x%016x", guts.getMostSignificantBits(), guts.getLeastSignificantBits());
        return hex.toUpperCase();
    }

    public long getLeastSignificantBits() {
        return guts.getLeastSignificantBits();
    }

    public long getMostSignificantBits() {
        return guts.getMostSignificantBits();
    }

    public static void main(String[] args) {
        System.out.println("ETHERNET_ADDRESS = " + ETHERNET_ADDRESS);

        System.out.println(String.format("%10s%10s%6s", "TIME", "RANDOM", "x"));
        for (int j = 0; j < 20; j++) {
            List<String> strs = new LinkedList<String>();
            List<String> strs2 = new LinkedList<String>();
            long s = System.currentTimeMillis();
            for (long i = 0; i < 500000; i++) {
                String str = newGUID();
                strs.add(str);
            }
            long e = System.currentTimeMillis();
            long elaspedTimeBased = e - s;
            System.out.print(String.format("%8s%s", elaspedTimeBased, "ms"));

            s = System.currentTimeMillis();
            for (long i = 0; i < 500000; i++) {
                String str2 = newGUID(Type.RANDOM);
                strs2.add(str2);
            }
            e = System.currentTimeMillis();
            long elaspedRandom = e - s;
            System.out.print(String.format("%8s%s", elaspedRandom, "ms"));
            // Ratio of random time to time-based time, so a value above 1.0 means random
            // generation was slower in that round.
            System.out.println(String.format("%5.1f%s", (double) elaspedRandom / elaspedTimeBased, "x"));

            // A set keeps one copy of equal strings, so a set smaller than its list means the
            // batch held a duplicate.
            Set<String> set = new LinkedHashSet<String>();
            for (String string : strs) {
                set.add(string);
            }
            if (set.size() != strs.size()) {
                System.err.println("Found dup in time based");
            }

            set = new LinkedHashSet<String>();
            for (String string : strs2) {
                set.add(string);
            }
            if (set.size() != strs2.size()) {
                System.err.println("Found dup in random");
            }

            // Asks for garbage collection and pauses two seconds before the next round starts
            // timing.
            Runtime.getRuntime().gc();
            try {
                Thread.currentThread().sleep(2000);
            } catch (InterruptedException e1) {

            }
        }
    }
}
