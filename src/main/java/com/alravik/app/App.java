/*
 * Holds process-wide state that screens share through static fields: session, pushNotificationId,
 * the user's auth token, the item last selected on each of several screens, and two E3rafItem
 * lists. Each getter and setter reads or assigns its field directly, with no checks and no
 * copying. A value set from one screen therefore stays readable from any other until it is
 * overwritten or the process ends. The class also carries fixed constants: a log tag, the service
 * and API addresses, three int codes and several string keys.
 */
package com.alravik.app;

import android.app.Application;

import com.valrilin.beans.E3rafItem;
import com.valrilin.beans.EktanyItem;
import com.valrilin.beans.Es2alItem;
import com.valrilin.beans.Eshba3B2engelkItem;
import com.valrilin.beans.Eshba3BknestakItem;
import com.valrilin.beans.Eshba3Blm3rfaItem;
import com.valrilin.beans.Esma3Item;
import com.valrilin.beans.ShoufItem;

import java.util.List;

public class App extends Application {

    public static final String	TAG	= "Oskofay";

    public static final String Main_URL_NEW = "http://service.example";
    /**
     * Built once at class initialisation by appending "/api/" to Main_URL_NEW, so changing the
     * base address also moves the API address.
     */
    public static final String API_URL_NEW = Main_URL_NEW + "/api/";
    /**
     * Both start as null until their setters run, unlike userAuth, which is initialised
     * explicitly.
     */
    public static String session,pushNotificationId;
    /**
     * Written through setE3rafHistoryObjects and kept separate from selectedE3rafHistoryObjects.
     */
    public static List<E3rafItem>e3rafHistoryObjects;
    public static List<E3rafItem> selectedE3rafHistoryObjects;

    /**
     * Three distinct compile-time int constants, 1, 2 and 3. Code that uses them embeds the values
     * when it is compiled.
     */
    public static final int BAKAR = 1;
    public static final int GOROB = 2;
    public static final int NOOM = 3;

    public static Eshba3BknestakItem selectedBknestakItem;
    public static Eshba3B2engelkItem selectedB2engelkItem;
    public static E3rafItem selectedE3raf;
    /**
     * AuthenticationActivity writes the "auth_token" from a successful sign-in response here, for
     * both password and Facebook logins.
     */
    public static String userAuth = "";
    /**
     * Fixed string constants, exposed as public static finals so that other classes can share the
     * same values.
     */
    public static final String TEXT_SIZE="text_size";
    public static final String TITLE_TEXT_SIZE="title";
    public static final String CONTENT_TEXT_SIZE="content";
    public static final String MAKE_BTNS_ACTIVE="etamen_status";
    public static Eshba3Blm3rfaItem selectedBelma3refaItem;
    public static Es2alItem selectedEs2alItem;
    public static EktanyItem selectedektanyItem;
    public static ShoufItem selectedShoufItem; 
    public static Esma3Item selectedEsma3Item;
    

    /**
     * @param selectedBelma3refaItem the selectedBelma3refaItem to set
     */
    public static void setSelectedBelma3refaItem(Eshba3Blm3rfaItem selectedBelma3refaItem) {
        App.selectedBelma3refaItem = selectedBelma3refaItem;
    }

    /**
     * @return the selectedBelma3refaItem
     */
    public static Eshba3Blm3rfaItem getSelectedBelma3refaItem() {
        return selectedBelma3refaItem;
    }

    /**
     * @param selectedEs2alItem the selectedEs2alItem to set
     */
    public static void setSelectedEs2alItem(Es2alItem selectedEs2alItem) {
        App.selectedEs2alItem = selectedEs2alItem;
    }

    /**
     * @return the selectedEs2alItem
     */
    public static Es2alItem getSelectedEs2alItem() {
        return selectedEs2alItem;
    }

    /**
     * @param selectedektanyItem the selectedektanyItem to set
     */
    public static void setSelectedektanyItem(EktanyItem selectedektanyItem) {
        App.selectedektanyItem = selectedektanyItem;
    }

    /**
     * @return the selectedektanyItem
     */
    public static EktanyItem getSelectedektanyItem() {
        return selectedektanyItem;
    }

    /**
     * @param selectedShoufItem the selectedShoufItem to set
     */
    public static void setSelectedShoufItem(ShoufItem selectedShoufItem) {
        App.selectedShoufItem = selectedShoufItem;
    }

    /**
     * @return the selectedShoufItem
     */
    public static ShoufItem getSelectedShoufItem() {
        return selectedShoufItem;
    }

    /**
     * @param selectedEsma3Item the selectedEsma3Item to set
     */
    public static void setSelectedEsma3Item(Esma3Item selectedEsma3Item) {
        App.selectedEsma3Item = selectedEsma3Item;
    }

    /**
     * @return the selectedEsma3Item
     */
    public static Esma3Item getSelectedEsma3Item() {
        return selectedEsma3Item;
    }

    /**
     * @param userAuth the userAuth to set
     */
    public static void setUserAuth(String userAuth) {
        // This is a plain assignment, so the most recent caller wins when several screens set the
        // token.
        App.userAuth = userAuth;
    }

    /**
     * @return the userAuth
     */
    public static String getUserAuth() {
        return userAuth;
    }

    /**
     * @return the selectedE3raf
     */
    public static E3rafItem getSelectedE3raf() {
        return selectedE3raf;
    }

    /**
     * @param selectedE3raf the selectedE3raf to set
     */
    public static void setSelectedE3raf(E3rafItem selectedE3raf) {
        App.selectedE3raf = selectedE3raf;
    }
    
    public static Eshba3B2engelkItem getSelectedB2engelkItem() {
        return selectedB2engelkItem;
    }

    /**
     * @param selectedB2engelkItem the selectedB2engelkItem to set
     */
    public static void setSelectedB2engelkItem(Eshba3B2engelkItem selectedB2engelkItem) {
    	App. selectedB2engelkItem = selectedB2engelkItem;
    }

    /**
     * @param selectedBknestakItem the selectedBknestakItem to set
     */
    public static void setSelectedBknestakItem(Eshba3BknestakItem selectedBknestakItem) {
        App.selectedBknestakItem = selectedBknestakItem;
    }

    /**
     * @return the selectedBknestakItem
     */
    public static Eshba3BknestakItem getSelectedBknestakItem() {
        return selectedBknestakItem;
    }

    /**
     * @param objects the objects to set
     */
    public static void setE3rafHistoryObjects(List<E3rafItem> objects) {
        // The caller's list reference itself is stored, so later changes to that list show up
        // through getE3rafHistoryObjects, and the reverse is also true.
        App.e3rafHistoryObjects = objects;
    }

    public static void setSelectedE3rafHistoryObjects(List<E3rafItem> objects) {
        // This is independent of setE3rafHistoryObjects: setting one list leaves the other
        // unchanged.
        App.selectedE3rafHistoryObjects = objects;
    }

    public static List<E3rafItem> getSelectedE3rafHistoryObjects() {
        return selectedE3rafHistoryObjects;
    }

    /**
     * @return the objects
     */
    public static List<E3rafItem> getE3rafHistoryObjects() {
        return e3rafHistoryObjects;
    }


    public static void setPushNotificationId(String pushNotificationId) {
        // This is stored as given, with no null or format check.
        App.pushNotificationId = pushNotificationId;
    }

    public static String getPushNotificationId() {
        return pushNotificationId;
    }


    public static void setSession(String session) {
        // This is stored as given, and getSession returns null until something calls this setter.
        App.session = session;
    }

    public static String getSession() {
        return session;
    }
}
