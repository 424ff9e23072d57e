package com.selrivex.data.account;

/** The signed-in user's points, as the points service last told them. */
public class UserCredit {
    public static String credits = "0";
}
