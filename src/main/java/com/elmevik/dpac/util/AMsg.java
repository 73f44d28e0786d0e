package com.elmevik.dpac.util;

import com.elmevik.dpac.Auction;
import com.elmevik.dppc.utils.ColorUtils;

import java.text.DecimalFormat;

import org.bukkit.command.CommandSender;

/**
 * 메시지 / 금액 포맷 유틸.
 * - send / raw 는 리터럴 메시지에 색 코드를 적용해 전송한다.
 * - sendKey / rawKey 는 언어 키로 메시지를 찾아 전송한다.
 * - 금액은 DecimalFormat 으로 천 단위 구분 포맷한다.
 */
public final class AMsg {
    private AMsg() {}

    /**
     * There are no decimals, and DecimalFormat rounds half-even by default: 1500.5 gives "1,500"
     * and 1501.5 gives "1,502". This shared instance is not thread-safe.
     */
    private static final DecimalFormat MONEY = new DecimalFormat("#,##0");

    /** 접두어 + 리터럴 메시지 전송. */
    public static void send(CommandSender sender, String message) {
        // The prefix falls back to empty when the plugin or its prefix is null.
        String prefix = Auction.plugin != null ? Auction.plugin.prefix : "";
        sender.sendMessage(ColorUtils.applyColor((prefix == null ? "" : prefix) + message));
    }

    /** 색 코드만 적용 후 접두어 없이 전송. */
    public static void raw(CommandSender sender, String message) {
        sender.sendMessage(ColorUtils.applyColor(message));
    }

    /** 금액 포맷: "1,500". */
    public static String money(double value) {
        return MONEY.format(value);
    }

    /** 키 → 언어 문자열 (접두어 없음). */
    public static String lang(String key) {
        return Auction.plugin.getLang().get(key);
    }

    /** 키 + args 치환된 언어 문자열. */
    public static String lang(String key, Object... args) {
        String[] s = new String[args.length];
        // Every argument goes through String.valueOf, so a null argument appears as "null".
        for (int i = 0; i < args.length; i++) s[i] = String.valueOf(args[i]);
        return Auction.plugin.getLang().getWithArgs(key, s);
    }

    /** 키 메시지를 접두어와 함께 전송. */
    public static void sendKey(CommandSender sender, String key, Object... args) {
        String prefix = Auction.plugin != null ? Auction.plugin.prefix : "";
        String msg = args.length == 0 ? lang(key) : lang(key, args);
        // Unlike send, no applyColor is applied here, and the language string is sent as returned.
        sender.sendMessage((prefix == null ? "" : prefix) + msg);
    }

    /** 키 메시지를 접두어 없이 전송. */
    public static void rawKey(CommandSender sender, String key, Object... args) {
        sender.sendMessage(args.length == 0 ? lang(key) : lang(key, args));
    }
}
