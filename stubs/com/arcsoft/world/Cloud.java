package com.arcsoft.world;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in world (stubs/): the one in-process store that the stand-in servers share. It holds the
 * accounts with their tokens and captchas, the cameras with their owners, shares and plans, the
 * plans on offer and the push registrations. It is no real service; only the stand-ins in stubs/
 * read and change it, tests go through {@link World}.
 */
public final class Cloud {
    /** Codes the stand-in servers answer with; those the project's ErrorDef names keep its values. */
    public static final int OK = 0;
    public static final int PASSWORD_WRONG = 10005;
    public static final int ACCOUNT_NOT_AVAILABLE = 10007;
    public static final int PASSWORD_EMPTY = 11003;
    public static final int EMAIL_NOT_EXIST = 11205;
    public static final int MOBILE_NOT_EXIST = 11604;
    public static final int INVALID_TOKEN = 16007;
    public static final int INVALID_START_TIME = 30018;
    public static final int INVALID_END_TIME = 30029;
    public static final int DEVICE_NOT_FOUND = 20001;
    public static final int NOT_OWNER = 20002;
    public static final int NO_SERVICE = 20003;
    public static final int CAPTCHA_WRONG = 20004;
    public static final int FILE_VERSION_WRONG = 20005;
    public static final int KEY_WRONG = 20006;
    public static final int NO_RECORDING = 20007;
    public static final int FILE_NOT_FOUND = 20008;
    public static final int UNKNOWN_PATH = 20009;
    /** Push error code of a camera that is already bound. */
    public static final int ALREADY_BOUND = 1112;
    public static final int BOUND_ELSEWHERE = 1113;

    /** The product key the stand-in servers were last started with. */
    public static volatile String product;
    /** The product secret the servers check signed URLs with. */
    public static volatile String secret;
    private static final Random random = new Random();
    private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private static final Map<String, Account> tokens = new HashMap<String, Account>();
    private static final Map<String, String> captchas = new HashMap<String, String>();
    private static final Map<String, Camera> cameras = new LinkedHashMap<String, Camera>();
    private static final List<Plan> plans = new ArrayList<Plan>();
    private static long nextUserId = 1001;

    private Cloud() {
    }

    /** An account of the sign-in servers. */
    public static final class Account {
        public final String name;
        public final String unifiedId;
        public final long userId;
        public String password;
        public String phone;
        public String shortToken;
        public boolean subscribed;

        Account(String name, String password, String phone, long userId) {
            this.name = name;
            this.password = password;
            this.phone = phone;
            this.userId = userId;
            this.unifiedId = "u" + userId;
            this.shortToken = newSecret();
        }

        /** The name as it stands in front of a P2P resource id, with '@' escaped. */
        public String jidPrefix() {
            return name.replace("@", "\\40");
        }

        public boolean matches(String id) {
            return id != null && (id.equalsIgnoreCase(name) || id.equals(unifiedId) || id.equals(phone));
        }
    }

    /** A cloud service plan on offer for a product. */
    public static final class Plan {
        public final String productKey;
        public final int serviceId;
        public final int days;
        public final int status;

        Plan(String productKey, int serviceId, int days, int status) {
            this.productKey = productKey;
            this.serviceId = serviceId;
            this.days = days;
            this.status = status;
        }

        public String name() {
            return days + "-day cloud recording";
        }
    }

    /** Reads a server config; its ApiServer becomes the host the servers name for downloads. */
    public static boolean configure(String configFile) {
        Properties config = new Properties();
        try (FileInputStream in = new FileInputStream(configFile)) {
            config.load(in);
        } catch (IOException e) {
            return false;
        }
        String api = config.getProperty("ApiServer");
        if (api == null || api.trim().isEmpty()) {
            return false;
        }
        Recordings.server = api.trim();
        return true;
    }

    static String newSecret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized Account register(String name, String password, String phone) {
        if (account(name) != null || (phone != null && account(phone) != null)) {
            return null;
        }
        Account account = new Account(name, password, phone, nextUserId++);
        accounts.put(name.toLowerCase(), account);
        return account;
    }

    /** Finds an account by its name, unified id or phone number. */
    public static synchronized Account account(String id) {
        if (id == null) {
            return null;
        }
        Account account = accounts.get(id.toLowerCase());
        if (account == null) {
            for (Account a : accounts.values()) {
                if (a.matches(id)) {
                    return a;
                }
            }
        }
        return account;
    }

    /** Checks a password and answers the code the sign-in servers give. */
    public static synchronized int checkPassword(Account account, String password) {
        if (account == null) {
            return EMAIL_NOT_EXIST;
        }
        return account.password.equals(password) ? OK : PASSWORD_WRONG;
    }

    public static synchronized String issueToken(Account account) {
        String token = newSecret();
        tokens.put(token, account);
        return token;
    }

    /** The account a token was issued to, or null for a token never issued. */
    public static synchronized Account byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public static synchronized String newCaptcha(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(phone, code);
        return code;
    }

    /** The code last sent to the phone, as its owner would read it. */
    public static synchronized String captcha(String phone) {
        return captchas.get(phone);
    }

    /** A right code is used up; answers OK, MOBILE_NOT_EXIST or CAPTCHA_WRONG. */
    public static synchronized int useCaptcha(String phone, String code) {
        if (account(phone) == null) {
            return MOBILE_NOT_EXIST;
        }
        if (code == null || !code.equals(captchas.get(phone))) {
            return CAPTCHA_WRONG;
        }
        captchas.remove(phone);
        return OK;
    }

    public static synchronized void addCamera(Camera camera) {
        cameras.put(camera.srcId.toLowerCase(), camera);
    }

    /** Finds a camera by its source id, its 12-character id or its DID, with any prefix. */
    public static synchronized Camera camera(String id) {
        if (id == null || id.length() < 12) {
            return null;
        }
        String key = id.toLowerCase();
        Camera camera = cameras.get(key);
        if (camera == null) {
            String id12 = key.substring(key.length() - 12);
            for (Camera c : cameras.values()) {
                if (c.id12.equals(id12) && (key.length() == 12 || key.endsWith("_" + id12) || key.endsWith("/" + id12))) {
                    return c;
                }
            }
        }
        return camera;
    }

    public static synchronized List<Camera> cameras() {
        return new ArrayList<Camera>(cameras.values());
    }

    /** The cameras an account owns or that are shared with it. */
    public static synchronized List<Camera> visibleTo(Account account) {
        List<Camera> list = new ArrayList<Camera>();
        for (Camera c : cameras.values()) {
            if (c.mayView(account)) {
                list.add(c);
            }
        }
        return list;
    }

    public static synchronized void offerPlan(String productKey, int serviceId, int days, int status) {
        plans.add(new Plan(productKey, serviceId, days, status));
    }

    public static synchronized List<Plan> plans() {
        return new ArrayList<Plan>(plans);
    }

    public static synchronized Plan plan(int serviceId) {
        for (Plan plan : plans) {
            if (plan.serviceId == serviceId) {
                return plan;
            }
        }
        return null;
    }

    /** Share targets named in a comma list; null when one of them is unknown. */
    public static synchronized Set<Account> accounts(String commaList) {
        Set<Account> set = new LinkedHashSet<Account>();
        for (String name : commaList.split(",")) {
            Account account = account(name.trim());
            if (account == null) {
                return null;
            }
            set.add(account);
        }
        return set;
    }
}
