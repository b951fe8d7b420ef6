package com.ralvenia.spotlight.jalise.models;

import java.util.ArrayList;

/**
 * The contacts read from the phone's address book.
 */
public class OurContactList extends ArrayList<OurContact> {
}
