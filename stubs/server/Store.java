// Stand-in for the app's backend server: its in-memory store of users, exam attempts, purchases
// and push acknowledgements. Users are seeded from content/users.json; the rest starts empty.
package server;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

    static final class User {
        long lUserID;
        String strUName;
        String strPassword;
        String strEmail;
        String strFirstName;
        String strLastName;
        String strMobile;
        String strUserGUID;
        boolean bGateForumUser;
        /** "providerID:providerUserID" of linked social accounts. */
        final Set<String> oSocialLinks = new HashSet<String>();
    }

    /** One synced attempt: the item the app sent in <attempt>, with its exam and schedule. */
    static final class Attempt {
        String strUserGUID;
        String strVariantGUID;
        String strSchedGUID;
        String strExamID;
        Map<String, Object> oSyncItem;
        Map<String, Object> oAttempt;

        double score() {
            return Json.num(oAttempt, "intScore");
        }
    }

    static final class Purchase {
        String strUserGUID;
        String strProductID;
        String strOrderID;
        Date oExpiresOn;
    }

    private final List<User> arrUsers = new ArrayList<User>();
    private final List<Attempt> arrAttempts = new ArrayList<Attempt>();
    private final List<Purchase> arrPurchases = new ArrayList<Purchase>();
    private final List<String> arrAcks = new ArrayList<String>();
    private int iOrderCounter;

    Store(Map<String, Object> oUsersJson) {
        for (Object oItem : Json.arr(oUsersJson.get("Users"))) {
            Map<String, Object> oUser = Json.obj(oItem);
            User u = new User();
            u.lUserID = (long) Json.num(oUser, "intUserID");
            u.strUName = Json.str(oUser, "strUName");
            u.strPassword = Json.str(oUser, "strPassword");
            u.strEmail = Json.str(oUser, "strEmail");
            u.strFirstName = Json.str(oUser, "strFirstName");
            u.strLastName = Json.str(oUser, "strLastName");
            u.strMobile = Json.str(oUser, "strMobile");
            u.strUserGUID = Json.str(oUser, "strUserGUID");
            u.bGateForumUser = Boolean.TRUE.equals(oUser.get("bGateForumUser"));
            arrUsers.add(u);
        }
    }

    synchronized User findByName(String strName) {
        for (User u : arrUsers) {
            if (u.strUName.equalsIgnoreCase(strName.trim())) {
                return u;
            }
        }
        return null;
    }

    synchronized User findByEmail(String strEmail) {
        for (User u : arrUsers) {
            if (u.strEmail.equalsIgnoreCase(strEmail.trim())) {
                return u;
            }
        }
        return null;
    }

    synchronized User findByGUID(String strGUID) {
        for (User u : arrUsers) {
            if (u.strUserGUID.equalsIgnoreCase(strGUID.trim())) {
                return u;
            }
        }
        return null;
    }

    synchronized User findBySocial(String strLink) {
        for (User u : arrUsers) {
            if (u.oSocialLinks.contains(strLink)) {
                return u;
            }
        }
        return null;
    }

    synchronized User findByID(long lUserID) {
        for (User u : arrUsers) {
            if (u.lUserID == lUserID) {
                return u;
            }
        }
        return null;
    }

    /** Adds the user unless the name or e-mail is taken; returns null then. */
    synchronized User addUser(String strName, String strPassword, String strEmail, String strFirstName,
                              String strLastName, String strMobile) {
        if (findByName(strName) != null || findByEmail(strEmail) != null) {
            return null;
        }
        User u = new User();
        long lMax = 1000;
        for (User oOther : arrUsers) {
            lMax = Math.max(lMax, oOther.lUserID);
        }
        u.lUserID = lMax + 1;
        u.strUName = strName.trim();
        u.strPassword = strPassword;
        u.strEmail = strEmail.trim();
        u.strFirstName = strFirstName;
        u.strLastName = strLastName;
        u.strMobile = strMobile;
        u.strUserGUID = UUID.randomUUID().toString().toUpperCase();
        arrUsers.add(u);
        return u;
    }

    synchronized void linkSocial(User u, String strLink) {
        u.oSocialLinks.add(strLink);
    }

    /** Keeps one attempt per user and exam variant: a later upload replaces the earlier one. */
    synchronized void putAttempt(Attempt oAttempt) {
        Attempt oOld = getAttempt(oAttempt.strUserGUID, oAttempt.strVariantGUID);
        if (oOld != null) {
            arrAttempts.remove(oOld);
        }
        arrAttempts.add(oAttempt);
    }

    synchronized Attempt getAttempt(String strUserGUID, String strVariantGUID) {
        for (Attempt a : arrAttempts) {
            if (a.strUserGUID.equalsIgnoreCase(strUserGUID) && a.strVariantGUID.equalsIgnoreCase(strVariantGUID)) {
                return a;
            }
        }
        return null;
    }

    /** Every user's attempt at the exam schedule. */
    synchronized List<Attempt> attemptsForSchedule(String strSchedGUID) {
        List<Attempt> arrOut = new ArrayList<Attempt>();
        for (Attempt a : arrAttempts) {
            if (a.strSchedGUID.equalsIgnoreCase(strSchedGUID)) {
                arrOut.add(a);
            }
        }
        return arrOut;
    }

    synchronized Attempt attemptForSchedule(String strUserGUID, String strSchedGUID) {
        for (Attempt a : attemptsForSchedule(strSchedGUID)) {
            if (a.strUserGUID.equalsIgnoreCase(strUserGUID)) {
                return a;
            }
        }
        return null;
    }

    synchronized Purchase addPurchase(User u, String strProductID, Date oExpiresOn) {
        Purchase p = new Purchase();
        p.strUserGUID = u.strUserGUID;
        p.strProductID = strProductID;
        p.strOrderID = "W" + (++iOrderCounter);
        p.oExpiresOn = oExpiresOn;
        arrPurchases.add(p);
        return p;
    }

    synchronized List<Purchase> purchasesOf(User u) {
        List<Purchase> arrOut = new ArrayList<Purchase>();
        for (Purchase p : arrPurchases) {
            if (p.strUserGUID.equalsIgnoreCase(u.strUserGUID)) {
                arrOut.add(p);
            }
        }
        return arrOut;
    }

    /** Removes the user's purchase with that order id; false if there is none. */
    synchronized boolean cancelPurchase(User u, String strOrderID) {
        for (Purchase p : purchasesOf(u)) {
            if (p.strOrderID.equalsIgnoreCase(strOrderID.trim())) {
                arrPurchases.remove(p);
                return true;
            }
        }
        return false;
    }

    synchronized void addAck(String strAck) {
        arrAcks.add(strAck);
    }

    synchronized List<String> acks() {
        return new ArrayList<String>(arrAcks);
    }
}
