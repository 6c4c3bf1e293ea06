/*
 * Gathers the numeric codes for a message protocol built from group and subtype pairs: group and
 * subtype numbers, tag numbers for tag-length-value fields, bit flags, error and reason codes, and
 * length caps. Every field is an int constant, implicitly public static final because it sits in
 * an interface, so implementing classes such as SnacEvent use the names without qualification. The
 * same numbers are reused across many sets, so 0x0001 is at once a version, a tag, a flag and an
 * error code, and its meaning depends on the field that carries it. The Java compiler inlines such
 * constants into the classes that use them, so changing a value means recompiling every user.
 */
package snac;

//SNAC constants

public interface SnacConstants
{

	//max lengths
	public static final int MAX_SNAC_LEN = 0x2000;
	/**
	 * The caps are written in hex: 0x20 is 32, 0x10 is 16, 0x100 is 256, 0x40 is 64 and 0x400 is
	 * 1024; the SNAC cap just above, 0x2000, is 8192.
	 */
	public static final int MAX_NICK_LEN = 0x20;
	public static final int MAX_PASSWORD_LEN = 0x10;
	public static final int MAX_SERVICE_COOKIE_LEN = 0x100;
	public static final int MAX_MIME_TYPE_LEN = 0x40;
	public static final int MAX_FREE_SIG_LEN = 0x400;
	/**
	 * Unlike its neighbours this cap is a decimal literal, so it is 999 and not 0x999, which would
	 * be 2457.
	 */
	public static final int MAX_EVIL = 999;
	public static final int MAX_PERSONAL_MSG_LEN = 0x100;
	public static final int MAX_EMAIL_LEN = 0x40;

	//tlv tags
	public static final int TLV_TAGS_NICK = 0x0001;
	/**
	 * Tags in this set run from 0x0001 to 0x001a with no gaps, 26 values in all. The
	 * group-specific tag sets further down reuse the same numbers, so a tag means something only
	 * within the message it appears in.
	 */
	public static final int TLV_TAGS_PASSWORD = 0x0002;
	public static final int TLV_TAGS_CLIENT_IDENTITY = 0x0003;
	public static final int TLV_TAGS_FAIL_URL = 0x0004;
	public static final int TLV_TAGS_RECONNECT_HERE = 0x0005;
	public static final int TLV_TAGS_LOGIN_COOKIE = 0x0006;
	public static final int TLV_TAGS_SNAC_VERSION = 0x0007;
	public static final int TLV_TAGS_ERROR_SUBCODE = 0x0008;
	public static final int TLV_TAGS_DISCONNECT_REASON = 0x0009;
	public static final int TLV_TAGS_RECONNECT_HOSTNAME = 0x000a;
	public static final int TLV_TAGS_URL = 0x000b;
	public static final int TLV_TAGS_DEBUG_DATA = 0x000c;
	public static final int TLV_TAGS_SNAC_GROUP_ID = 0x000d;
	public static final int TLV_TAGS_COUNTRY = 0x000e;
	public static final int TLV_TAGS_LANGUAGE = 0x000f;
	public static final int TLV_TAGS_SCRIPT = 0x0010;
	public static final int TLV_TAGS_EMAIL = 0x0011;
	public static final int TLV_TAGS_OLD_PASSWORD = 0x0012;
	public static final int TLV_TAGS_REGIS_STATUS_PREF = 0x0013;
	public static final int TLV_TAGS_DIST_CHANNEL = 0x0014;
	public static final int TLV_TAGS_PERSONALIZED_TEXT = 0x0015;
	public static final int TLV_TAGS_CLIENT_ID = 0x0016;
	public static final int TLV_TAGS_MAJOR_VERSION = 0x0017;
	public static final int TLV_TAGS_MINOR_VERSION = 0x0018;
	public static final int TLV_TAGS_POINT_VERSION = 0x0019;
	public static final int TLV_TAGS_BUILD_NUM = 0x001a;

	/**
	 * These two reason values are separate from the DISC_REASON_* codes further down, even though
	 * 0x0001 and 0x0002 appear in both sets.
	 */
	public static final int HOST_DISCONNECT_NEW_LOGIN = 0x0001;
	public static final int HOST_DISCONNECT_ACCOUNT_DELETED = 0x0002;

	//x0001/0x0007 evil sub codes
	public static final int EVIL_SUBCODES_NO_PAST_ACTION = 0x0001;
	/**
	 * Only the two sub-codes 0x0001 and 0x0002 are defined, so any other value read from the wire
	 * matches neither constant.
	 */
	public static final int EVIL_SUBCODES_EVILER_TOO_EVIL = 0x0002;

	//0x0004 ICMB constants
	public static final int ICBM_CHANNEL_AOL_IM = 0x0001;
	/**
	 * The two channel numbers share their values with ICBM_MCR_TOO_LARGE and
	 * ICBM_MCR_RATE_EXCEEDED below, so a field must be known to hold a channel before it is
	 * compared with these.
	 */
	public static final int ICBM_CHANNEL_UNICODE = 0x0002;
	/**
	 * The ICBM_MCR_* values are distinct powers of two, one bit each, so several can be OR-ed into
	 * one mask and tested with &. For example, TOO_LARGE | EVIL_SENDER gives 0x0005, and 0x0005 &
	 * RATE_EXCEEDED is 0, so that reason is not set.
	 */
	public static final int ICBM_MCR_TOO_LARGE = 0x0001;
	public static final int ICBM_MCR_RATE_EXCEEDED = 0x0002;
	public static final int ICBM_MCR_EVIL_SENDER = 0x0004;
	public static final int ICBM_MCR_EVIL_RECEIVER = 0x0008;

	//nickinfo/userinfo
	public static final int NICK_FLAG_DAMNED_TRANSIENT = 0x0001;
	/**
	 * The NICK_FLAG_* values are single bits from 0x0001 through 0x0010, five in all. A mask of
	 * 0x0012 means ADMINISTRATOR (0x0002) and OSCAR_FREE (0x0010) are both set.
	 */
	public static final int NICK_FLAG_ADMINISTRATOR = 0x0002;
	public static final int NICK_FLAG_AOL = 0x0004;
	public static final int NICK_FLAG_OSCAR_PAY = 0x0008;
	public static final int NICK_FLAG_OSCAR_FREE = 0x0010;

	/**
	 * These are tag numbers, not bits. NICK_INFO_SIGNON_TOD is 0x0003, which read as a NICK_FLAG
	 * mask would mean DAMNED_TRANSIENT plus ADMINISTRATOR, so the two sets must not be mixed.
	 */
	public static final int NICK_INFO_NICK_FLAGS = 0x0001; //byte pairs [flags][status]
	public static final int NICK_INFO_CREATE_TOD = 0x0002; //uint
	public static final int NICK_INFO_SIGNON_TOD = 0x0003; //uint
	public static final int NICK_INFO_IDLE_TIME = 0x0004; //int in mins
	public static final int NICK_INFO_MEMBER_SINCE = 0x0005; //uint

	//privacy controls
	public static final int PRIVACY_FLAGS_SHOW_IDLE_TIME = 0x0001;
	/**
	 * The privacy values are the bits 0x0001 and 0x0002, so a value with both set is 0x0003.
	 */
	public static final int PRIVACY_FLAGS_SHOW_MEMBER_SINCE = 0x0002;

	//buddyinterest
	public static final int BUDDY_INTEREST_ACTIVATED = 0x0001;
	public static final int BUDDY_INTEREST_TERMINATED = 0x0002;

	//0x0017/0x0003; 04 according to flap
	//errors x0015/0x0003; x0011/0x0003
	public static final int AUTH_ERR_INVALID_NICK_OR_PASSWD = 0x0001; //bad nick
	public static final int AUTH_ERR_SERVICE_TEMP_UNAVAIL = 0x0002;
	public static final int AUTH_ERR_ALL_OTHER_ERRORS = 0x0003; //unkn error
	public static final int AUTH_ERR_INCORR_NICK_OR_PASSWORD = 0x0004;
	public static final int AUTH_ERR_MISMATCH_NICK_OR_PASSWD = 0x0005;
	public static final int AUTH_ERR_BAD_INPUT = 0x0006;
	public static final int AUTH_ERR_INVALID_ACCT = 0x0007;
	public static final int AUTH_ERR_DELETED_ACCT = 0x0008;
	public static final int AUTH_ERR_EXPIRED_ACCT = 0x0009;
	public static final int AUTH_ERR_NO_DB_ACCESS = 0x000a;
	public static final int AUTH_ERR_NO_RESV_ACCESS = 0x000b;
	public static final int AUTH_ERR_INVALID_DB_FIELDS = 0x000c;
	public static final int AUTH_ERR_BAD_DB_STATUS = 0x000d;
	public static final int AUTH_ERR_BAD_RESV_STATUS = 0x000e;
	public static final int AUTH_ERR_INTERNAL_ERROR = 0x000f;
	public static final int AUTH_ERR_SERVICE_TEMP_OFFLINE = 0x0010;
	public static final int AUTH_ERR_SUSPENDED_ACCT = 0x0011;
	public static final int AUTH_ERR_DB_SEND_ERR = 0x0012;
	public static final int AUTH_ERR_DB_LINK_ERR = 0x0013;
	public static final int AUTH_ERR_RESERVATION_MAP_ERR = 0x0014;
	public static final int AUTH_ERR_RESERVATION_LINK_ERR = 0x0015;
	public static final int AUTH_ERR_SAME_IP_CONNECTION = 0x0016;
	public static final int AUTH_ERR_SAME_IP_RESERVATION = 0x0017;
	public static final int AUTH_ERR_RESERVATION_RATE = 0x0018; //too frequent attempts
	public static final int AUTH_ERR_USER_TOO_EVIL = 0x0019;
	public static final int AUTH_ERR_RESERVATION_TIMEOUT = 0x001a;
	public static final int AUTH_ERR_MANDATORY_UPGRADE = 0x001b;
	/**
	 * Authentication errors run from 0x0001 to 0x001c with no gaps, 28 codes, so zero or anything
	 * above 0x001c matches none of them. Several names read alike, such as INVALID_NICK_OR_PASSWD,
	 * INCORR_NICK_OR_PASSWORD and MISMATCH_NICK_OR_PASSWD, yet they hold different values, so a
	 * comparison must use the exact constant.
	 */
	public static final int AUTH_ERR_ADVISORY_UPGRADE = 0x001c;

	//disconnection reasons; SNAC: 0x0001/0x0001
	public static final int DISC_REASON_ENETDOWN = 0x0001; //Machine is Not on the network
	/**
	 * Disconnection reasons form a 1-based run of their own, from 0x0001 to 0x001d with no gaps,
	 * 29 values in all, ending with DISC_REASON_UNKNOWN. The errno-style names do not tie these
	 * numbers to any platform's error values.
	 */
	public static final int DISC_REASON_ENETUNREACH = 0x0002; //Cannot reach destination
	public static final int DISC_REASON_ENETRESET = 0x0003; //Can't get keepalive for dead connection
	public static final int DISC_REASON_ECONNABORTED = 0x0004; //Connection aborted locally	
	public static final int DISC_REASON_ECONNRESET = 0x0005; //Connection reset remotely
	public static final int DISC_REASON_ENOBUFS = 0x0006; //Out of buffer space
	public static final int DISC_REASON_EISCONN = 0x0007; //Connection already established
	public static final int DISC_REASON_ENOTCONN = 0x0008; //Connection does not exist
	public static final int DISC_REASON_ESHUTDOWN = 0x0009; //Connection has been shut down
	public static final int DISC_REASON_ETOOMANYREFS = 0x000a; //Too many references
	public static final int DISC_REASON_ETIMEDOUT = 0x000b; //Connection timed out
	public static final int DISC_REASON_ECONNREFUSED = 0x000c; //Connection refused
	public static final int DISC_REASON_EREMOTERELEASE = 0x000d; //Remote release
	public static final int DISC_REASON_EHOSTDOWN = 0x000e; //Host is down
	public static final int DISC_REASON_EHOSTUNREACH = 0x000f; //Host is unreachable
	public static final int DISC_REASON_EALREADY = 0x0010; //Previous connection attempt in progress
	public static final int DISC_REASON_EINPROGRESS = 0x0011; //Connection attempt in progress
	public static final int DISC_REASON_EWOULDBLOCK = 0x0012; //Socket buffer with insufficient room for uninterrupted connect() or close 
	public static final int DISC_REASON_CRASHED = 0x0013; //Connection severed due to unknown SNAC-parsing error
	public static final int DISC_REASON_MACHINE_CRASHED = 0x0014; /* Connection severed due to client-side
																 failure of unknown type */
	public static final int DISC_REASON_USER_INITIATED = 0x0015; //Connection severed from client-side by user
	public static final int DISC_REASON_RECEIVED_BAD_FLAP = 0x0016; //Connection severed due to a corrupted FLAP header
	public static final int DISC_REASON_RECEIVED_BAD_SNAC = 0x0017; /* Connection severed due to an incomplete
																 SNAC header being received */
	public static final int DISC_REASON_BAD_REDIRECT_IP_ADDR = 0x0018; /* client-request resulted in an redirect
																 to an unresolvable IP address */
	public static final int DISC_REASON_REJ_BY_SOCKS_PROXY = 0x0019; /* client used a SOCKS proxy and its connection
																 request to a remote IP address was rejected */
	public static final int DISC_REASON_AUTH_FAIL_AFTER_CONN = 0x001a; /* user provided bad screenname/password
																 on sign-in */
	public static final int DISC_REASON_TIMEOUT_AFTER_HOST_ONLN = 0x001b; /* client connected to a (unresponsive)
																 redundant server */
	public static final int DISC_REASON_SENT_BAD_SNAC = 0x001c; /* broken SNAC (ICQ) encountered following
																 sign-on; OSCAR-server corrupt */
	public static final int DISC_REASON_UNKNOWN = 0x001d; //(unknown)

	/**
	 * The tool identifiers are the decimal literals 1 to 6, unlike the hex literals around them.
	 * They are all below 10, so they read the same in either base.
	 */
	public static final int TOOL_ID_JAVA_BASE = 1;
	public static final int TOOL_ID_MAC_BASE = 2;
	public static final int TOOL_ID_WIN16_BASE = 3;
	public static final int TOOL_ID_WIN32_BASE = 4;
	public static final int TOOL_ID_MAC68K_BASE = 5;
	public static final int TOOL_ID_MACPPC_BASE = 6;

	//snac/0x0001/0x0015 requests
	public static final int WELL_KNOWN_URL_TAGS_RATE_EXPLAIN_URL = 0x0001;
	/**
	 * These tag the entries of SNAC_SERVICE_WELL_KNOWN_URLS, which is group 0x0001, subtype
	 * 0x0015, defined below.
	 */
	public static final int WELL_KNOWN_URL_TAGS_EVIL_EXPLAIN_URL = 0x0002;

	//snac/0x0007/x0003 requests
	public static final int ADMIN_INFO_RO = 0x0001;
	public static final int ADMIN_INFO_WO = 0x0002;
	/**
	 * ADMIN_INFO_RW equals ADMIN_INFO_RO | ADMIN_INFO_WO, since 0x0001 | 0x0002 = 0x0003. So (mode
	 * & ADMIN_INFO_WO) != 0 holds for both WO and RW.
	 */
	public static final int ADMIN_INFO_RW = 0x0003;
	/**
	 * The disclosure preferences reuse the values 0x0001 to 0x0003 of the ADMIN_INFO_* modes just
	 * above, so which set applies depends on the field being read.
	 */
	public static final int ADMIN_REGIS_PREF_NO_DISCLOSURE = 0x0001;
	public static final int ADMIN_REGIS_PREF_LIMIT_DISCLOSURE = 0x0002;
	public static final int ADMIN_REGIS_PREF_FULL_DISCLOSURE = 0x0003;

	//response errors snac/0x0007/0x0007-6
	public static final int ADMIN_ERR_VALIDATE_NICK = 0x0001;
	public static final int ADMIN_ERR_VALIDATE_PASSWORD = 0x0002;
	public static final int ADMIN_ERR_VALIDATE_EMAIL = 0x0003;
	public static final int ADMIN_ERR_SERVICE_TEMP_UNAVAIL = 0x0004;
	public static final int ADMIN_ERR_FLD_CHG_TEMP_UNAVAIL = 0x0005;
	public static final int ADMIN_ERR_INVALID_NICK_INPUT = 0x0006;
	public static final int ADMIN_ERR_INVALID_PASSWD_INPUT = 0x0007;
	public static final int ADMIN_ERR_INVALID_EMAIL_INPUT = 0x0008;
	public static final int ADMIN_ERR_INVALID_REGIS_PREF_INPUT = 0x0009;
	public static final int ADMIN_ERR_INVALID_OLD_PASSWD_INPUT = 0x000a;
	public static final int ADMIN_ERR_INVALID_NICK_LEN = 0x000b;
	public static final int ADMIN_ERR_INVALID_PASSWD_LEN = 0x000c;
	public static final int ADMIN_ERR_INVALID_EMAIL_LEN = 0x000d;
	public static final int ADMIN_ERR_INVALID_OLD_PASSWD_LEN = 0x000e;
	public static final int ADMIN_ERR_NEED_OLD_PASSWD_INPUT = 0x000f;
	public static final int ADMIN_ERR_READ_ONLY_FIELD = 0x0010;
	/**
	 * These two errors match ADMIN_INFO_RO and ADMIN_INFO_WO by name only; their numbers, 0x0010
	 * and 0x0011, bear no relation to those modes.
	 */
	public static final int ADMIN_ERR_WRITE_ONLY_FIELD = 0x0011;
	public static final int ADMIN_ERR_UNSUPPORTED_TYPE = 0x0012;
	public static final int ADMIN_ERR_ALL_OTHER_ERRORS = 0x0013;
	public static final int ADMIN_ERR_BAD_SNAC = 0x0014;
	public static final int ADMIN_ERR_INVALID_ACCT = 0x0015;
	public static final int ADMIN_ERR_DELETED_ACCT = 0x0016;
	public static final int ADMIN_ERR_EXPIRED_ACCT = 0x0017;
	public static final int ADMIN_ERR_NO_DB_ACCESS = 0x0018;
	public static final int ADMIN_ERR_INVALID_DB_FIELDS = 0x0019;
	public static final int ADMIN_ERR_BAD_DB_STATUS = 0x001a;
	public static final int ADMIN_ERR_MIGRATION_CANCEL = 0x001b;
	public static final int ADMIN_ERR_INTERNAL_ERROR = 0x001c;
	public static final int ADMIN_ERR_PENDING_REQUEST = 0x001d;
	public static final int ADMIN_ERR_NOT_DT_STATUS = 0x001e;
	public static final int ADMIN_ERR_OUTSTANDING_CONFIRM = 0x001f;
	public static final int ADMIN_ERR_NO_EMAIL_ADDR = 0x0020;
	public static final int ADMIN_ERR_OVER_LIMIT = 0x0021;
	public static final int ADMIN_ERR_EMAIL_HOST_FAIL = 0x0022;
	/**
	 * Admin errors end here, running from 0x0001 to 0x0023 with no gaps, 35 codes. A name shared
	 * with the AUTH_ERR_* set can carry a different value: INVALID_ACCT is 0x0007 as an auth error
	 * but 0x0015 as an admin error.
	 */
	public static final int ADMIN_ERR_DNS_FAIL = 0x0023;

	//GROUP x0000   ************************************

	//SNAC group x0000
	public static final int SNAC_SNAC_GROUP = 0x0000;
	public static final int SNAC_SNAC_VERSION = 0x0001;
	/**
	 * SNAC_SNAC_ERR has the same value as SNAC_SNAC_VERSION, 0x0001. Both cannot be case labels in
	 * one switch, and code that matches on the value alone cannot tell them apart.
	 */
	public static final int SNAC_SNAC_ERR = 0x0001;

	//errors in SNAC group x0000
	public static final int SNAC_ERR_INVALID_SNAC = 0x0001;
	public static final int SNAC_ERR_RATE_TO_HOST = 0x0002;
	public static final int SNAC_ERR_RATE_TO_CLIENT = 0x0003;
	public static final int SNAC_ERR_NOT_LOGGED_ON = 0x0004;
	public static final int SNAC_ERR_SERVICE_UNAVAILABLE = 0x0005;
	public static final int SNAC_ERR_SERVICE_NOT_DEFINED = 0x0006;
	public static final int SNAC_ERR_OBSOLETE_SNAC = 0x0007;
	public static final int SNAC_ERR_NOT_SUPPORTED_BY_HOST = 0x0008;
	public static final int SNAC_ERR_NOT_SUPPORTED_BY_CLIENT = 0x0009;
	public static final int SNAC_ERR_REFUSED_BY_CLIENT = 0x000a;
	public static final int SNAC_ERR_REPLY_TOO_BIG = 0x000b;
	public static final int SNAC_ERR_RESPONSES_LOST = 0x000c;
	public static final int SNAC_ERR_REQUEST_DENIED = 0x000d;
	public static final int SNAC_ERR_BUSTED_SNAC_PAYLOAD = 0x000e;
	public static final int SNAC_ERR_INSUFFICIENT_RIGHTS = 0x000f;
	public static final int SNAC_ERR_IN_LOCAL_PERMIT_DENY = 0x0010;
	public static final int SNAC_ERR_TOO_EVIL_SENDER = 0x0011;
	public static final int SNAC_ERR_TOO_EVIL_RECEIVER = 0x0012;
	public static final int SNAC_ERR_USER_TEMP_UNAVAIL = 0x0013;
	public static final int SNAC_ERR_NO_MATCH = 0x0014;
	public static final int SNAC_ERR_LIST_OVERFLOW = 0x0015;
	public static final int SNAC_ERR_REQUEST_AMBIGOUS = 0x0016;
	public static final int SNAC_ERR_QUEUE_FULL = 0x0017;
	/**
	 * Group 0x0000 errors run from 0x0001 to 0x0018 with no gaps, 24 codes, and their numbers
	 * overlap both the AUTH_ERR_* and ADMIN_ERR_* sets.
	 */
	public static final int SNAC_ERR_NOT_WHILE_ON_AOL = 0x0018;

	//GROUP x0001   ************************************

	public static final int SERVICE_SNAC_GROUP = 0x0001;
	/**
	 * Every *_SNAC_VERSION in this interface is 0x0001. The group numbers run from 0x0000 to
	 * 0x000c, one for each block, 13 in all.
	 */
	public static final int SERVICE_SNAC_VERSION = 0x0001;
	//rate limit change code
	public static final int SERVICE_RATE_CODE_CHANGE = 0x0001;
	/**
	 * The rate codes are four separate values, 0x0001 to 0x0004, with CLEAR as the highest.
	 */
	public static final int SERVICE_RATE_CODE_WARNING = 0x0002;
	public static final int SERVICE_RATE_CODE_LIMIT = 0x0003;
	public static final int SERVICE_RATE_CODE_CLEAR = 0x0004;

	//idle flags
	public static final int IDLE_FLAGS_PRIVATE = 0x0001;

	//SNAC SERVICE_CTRL 0x0001
	public static final int SNAC_SERVICE_CLIENT_ONLINE = 0x0002; //client->host
	/**
	 * Subtypes in this group run from 0x0002 to 0x0016. Several host replies sit one above their
	 * client request, such as RATE_PARAMS_QUERY 0x0006 and RATE_PARAMS_REPLY 0x0007.
	 */
	public static final int SNAC_SERVICE_HOST_ONLINE = 0x0003; //host->client
	public static final int SNAC_SERVICE_SERVICE_REQUEST = 0x0004; //client->host
	public static final int SNAC_SERVICE_SERVICE_RESPONSE = 0x0005; //host->client
	public static final int SNAC_SERVICE_RATE_PARAMS_QUERY = 0x0006; //client->host
	public static final int SNAC_SERVICE_RATE_PARAMS_REPLY = 0x0007; //host->client
	public static final int SNAC_SERVICE_RATE_ADD_PARAM_SUB = 0x0008; //client->host
	public static final int SNAC_SERVICE_RATE_DEL_PARAM_SUB = 0x0009; //client->host
	public static final int SNAC_SERVICE_RATE_PARAM_CHANGE = 0x000a; //host->client
	public static final int SNAC_SERVICE_PAUSE = 0x000b; //host->client
	public static final int SNAC_SERVICE_PAUSE_ACK = 0x000c; //client->host
	public static final int SNAC_SERVICE_RESUME = 0x000d; //host->client
	public static final int SNAC_SERVICE_NICK_INFO_QUERY = 0x000e; //client->host; discontinued
	public static final int SNAC_SERVICE_NICK_INFO_REPLY = 0x000f; //host->client; incorp into locate/0x6
	public static final int SNAC_SERVICE_EVIL_NOTIFICATION = 0x0010; //host->client
	public static final int SNAC_SERVICE_IDLE_NOTIFICATION = 0x0011; //client->host; incorp into locate/0x2
	public static final int SNAC_SERVICE_MIGRATE_GROUPS = 0x0012; //host->client
	public static final int SNAC_SERVICE_MOTD = 0x0013; //host->client
	/**
	 * The MOTD_CODE_* values sit after SNAC_SERVICE_MOTD but are not subtypes. Their range, 0x0001
	 * to 0x0004, overlaps this group's subtypes 0x0002 to 0x0004, so a subtype must never be
	 * compared against them.
	 */
	public static final int MOTD_CODE_MANDATORY_UPGRADE = 0x0001;
	public static final int MOTD_CODE_ADVISORY_UPGRADE = 0x0002;
	public static final int MOTD_CODE_SYSTEM_BULLETIN = 0x0003;
	public static final int MOTD_CODE_TOP_O_THE_WORLD = 0x0004;
	public static final int SNAC_SERVICE_SET_PRIVACY_FLAGS = 0x0014; //client->host; incorp into locate/0x6
	public static final int SNAC_SERVICE_WELL_KNOWN_URLS = 0x0015; //host->client
	public static final int SNAC_SERVICE_NOOP = 0x0016; //client->host

	//GROUP x0002   ************************************

	public static final int LOCATE_SNAC_GROUP = 0x0002;
	public static final int LOCATE_SNAC_VERSION = 0x0001;
	/**
	 * The two TLV_LOCATE_INFO_SIG_* tags reuse the values of TLV_TAGS_NICK and TLV_TAGS_PASSWORD,
	 * so they mean something only inside a locate-group message.
	 */
	public static final int TLV_LOCATE_INFO_SIG_TYPE = 0x0001;
	public static final int TLV_LOCATE_INFO_SIG_DATA = 0x0002;

	//SNAC LOCATE_SERV 0x0002
	public static final int SNAC_LOCATE_RIGHTS_QUERY = 0x0002; //client->host
	public static final int SNAC_LOCATE_RIGHTS_REPLY = 0x0003; //host->client
	/**
	 * This is a tag, not a subtype, placed under the reply it goes with. Its 0x0001 cannot clash
	 * with this group's subtypes, because those start at 0x0002.
	 */
	public static final int TLV_LOCATE_RIGHTS_MAX_SIG_LEN = 0x0001;
	public static final int SNAC_LOCATE_SET_INFO = 0x0004; //client->host
	public static final int SNAC_LOCATE_USER_INFO_QUERY = 0x0005; //client->host; incorp (in part) into locate/0x6
	/**
	 * LOCATE_TYPE_SHORT has the same value as SNAC_LOCATE_RIGHTS_QUERY, 0x0002, so a type read
	 * from a query body must not be confused with a subtype.
	 */
	public static final int LOCATE_TYPE_NORMAL = 0x0001;
	public static final int LOCATE_TYPE_SHORT = 0x0002;
	public static final int SNAC_LOCATE_USER_INFO_REPLY = 0x0006; //host->client
	public static final int SNAC_LOCATE_WATCHER_SUB_REQUEST = 0x0007; //client->host; discontinued
	public static final int SNAC_LOCATE_WATCHER_NOTIFICATION = 0x0008; //host->client; discontinued but still in use

	//GROUP x0003   ************************************

	public static final int BUDDY_SNAC_GROUP = 0x0003;
	public static final int BUDDY_SNAC_VERSION = 0x0001;

	//SNAC BUDDY_SERV 0x0003
	public static final int SNAC_BUDDY_RIGHTS_QUERY = 0x0002; //client->host
	public static final int SNAC_BUDDY_RIGHTS_REPLY = 0x0003; //host->client
	/**
	 * These tags sit under the rights reply and count from 0x0001 on their own, separately from
	 * the group's subtypes.
	 */
	public static final int TLV_BUDDY_PARM_MAX_BUDDIES = 0x0001;
	public static final int TLV_BUDDY_PARM_MAX_WATCHERS = 0x0002;
	public static final int SNAC_BUDDY_ADD_BUDDIES = 0x0004; //client->host
	public static final int SNAC_BUDDY_DEL_BUDDIES = 0x0005; //client->host
	public static final int SNAC_BUDDY_WATCHER_LIST_QUERY = 0x0006; //client->host; discontinued
	public static final int SNAC_BUDDY_WATCHER_LIST_RESPONSE = 0x0007; //host->client; discontinued
	public static final int SNAC_BUDDY_WATCHER_SUB_REQUEST = 0x0008; //client->host; discontinued
	public static final int SNAC_BUDDY_WATCHER_NOTIFICATION = 0x0009; //host->client; discontinued
	public static final int SNAC_BUDDY_REJECT_NOTIFICATION = 0x000a; //host->client
	public static final int SNAC_BUDDY_ARRIVED = 0x000b; //host->client
	public static final int SNAC_BUDDY_DEPARTED = 0x000c; //host->client

	//GROUP x0004   ************************************

	public static final int ICBM_SNAC_GROUP = 0x0004;
	public static final int ICBM_SNAC_VERSION = 0x0001;
	/**
	 * ICBM_FLAG_* are the bits 0x0001 and 0x0002, so a value of 0x0003 sets both. The ICBM_TLV_*
	 * values just below are tag numbers from 0x0001 to 0x0004, not bits.
	 */
	public static final int ICBM_FLAG_CHANNEL_MSGS_ALLOWED = 0x0001;
	public static final int ICBM_FLAG_MISSED_CALLS_ENABLED = 0x0002;
	public static final int ICBM_TLV_VERSION = 0x0001;
	public static final int ICBM_TLV_DATA = 0x0002;
	public static final int ICBM_TLV_REQUEST_HOST_ACK = 0x0003;
	public static final int ICBM_TLV_AUTO_RESPONSE = 0x0004;

	//SNAC ICBM_SERV 0x0004
	//diff to ack snacid (first part of snacid-pair)
	public static final int SNAC_ICBM_ADD_PARAMETERS = 0x0002; //client->host
	public static final int SNAC_ICBM_DELETE_PARAMETERS = 0x0003; //client->host
	public static final int SNAC_ICBM_PARAMETER_QUERY = 0x0004; //client->host
	public static final int SNAC_ICBM_PARAMETER_REPLY = 0x0005; //host->client
	public static final int SNAC_ICBM_CHANNEL_MSG_TOHOST = 0x0006; //client->host
	public static final int SNAC_ICBM_CHANNEL_MSG_TOCLIENT = 0x0007; //host->client
	public static final int SNAC_ICBM_EVIL_REQUEST = 0x0008; //client->host
	/**
	 * This flag value sits under the subtype it goes with; its 0x0001 is not a subtype number.
	 */
	public static final int EVIL_REQUEST_FLAG_ANONYMOUS = 0x0001;
	public static final int SNAC_ICBM_EVIL_REPLY = 0x0009; //host->client
	public static final int SNAC_ICBM_MISSED_CALLS = 0x000a; //host->client
	public static final int SNAC_ICBM_CLIENT_ERR = 0x000b; //client->host; incorp into icbm/0x0007
	/**
	 * These reason codes sit under SNAC_ICBM_CLIENT_ERR. They are separate from the ICBM_MCR_*
	 * bits, even though their two values, 0x0001 and 0x0002, coincide with the first two of those
	 * bits.
	 */
	public static final int ICBM_CLIENT_ERR_UNSUPPORTED_CHANNEL = 0x0001;
	public static final int ICBM_CLIENT_ERR_BUSTED_ICBM_PAYLOAD = 0x0002;
	/**
	 * SNAC_ICBM_HOST_ACK is the last subtype in this group, so the group uses 0x0002 to 0x000c
	 * with no gaps.
	 */
	public static final int SNAC_ICBM_HOST_ACK = 0x000c; //host->client

	//GROUP x0005   ************************************

	public static final int ADVERT_SNAC_GROUP = 0x0005;
	public static final int ADVERT_SNAC_VERSION = 0x0001;
	/**
	 * Advert tags run from 0x0001 to 0x0010 with no gaps, 16 values, in a numbering of their own
	 * that reuses the TLV_TAGS_* numbers.
	 */
	public static final int ADVERT_TLV_TAGS_AD_ID = 0x0001;
	public static final int ADVERT_TLV_TAGS_SPOT_NUMBER = 0x0002;
	public static final int ADVERT_TLV_TAGS_AD_MIME_TYPE = 0x0003;
	public static final int ADVERT_TLV_TAGS_AD_DATA = 0x0004;
	public static final int ADVERT_TLV_TAGS_AD_URL = 0x0005;
	public static final int ADVERT_TLV_TAGS_AD_CAPTION = 0x0006;
	public static final int ADVERT_TLV_TAGS_EXPIRE_SECS = 0x0007;
	public static final int ADVERT_TLV_TAGS_MAX_DISPLAY_COUNT = 0x0008;
	public static final int ADVERT_TLV_TAGS_MIN_DISPLAY_SECS = 0x0009;
	public static final int ADVERT_TLV_TAGS_IDLE_DELAY_NORMAL = 0x000a;
	public static final int ADVERT_TLV_TAGS_IDLE_DELAY_ANIM = 0x000b;
	public static final int ADVERT_TLV_TAGS_AD_TYPE_NORMAL = 0x000c;
	public static final int ADVERT_TLV_TAGS_AD_TYPE_POPUP = 0x000d;
	public static final int ADVERT_TLV_TAGS_WIDTH_HINT = 0x000e;
	public static final int ADVERT_TLV_TAGS_HEIGHT_HINT = 0x000f;
	public static final int ADVERT_TLV_TAGS_ACTIVE_DELAY = 0x0010;

	//SNAC ADVERT_SERV 0x0005
	public static final int SNAC_ADVERT_REQUEST_ADS = 0x0002; //client->host
	/**
	 * This group has a single request and reply pair: 0x0002 from the client and 0x0003 from the
	 * host.
	 */
	public static final int SNAC_ADVERT_ADS = 0x0003; //host->client

	//GROUP x0006   ************************************

	public static final int INVITE_SNAC_GROUP = 0x0006;
	public static final int INVITE_SNAC_VERSION = 0x0001;

	//SNAC INVITE_SERV 0x0006
	public static final int SNAC_INVITE_REQUEST = 0x0002;
	public static final int SNAC_INVITE_REQUEST_ACK = 0x0003;

	//GROUP x0007   ************************************

	public static final int ADMIN_SNAC_GROUP = 0x0007;
	public static final int ADMIN_SNAC_VERSION = 0x0001;

	//SNAC ADMIN_SERV
	public static final int SNAC_ADMIN_INFO_QUERY = 0x0002;
	/**
	 * Admin subtypes form four pairs in which the reply is the request plus one: 0x0002/0x0003,
	 * 0x0004/0x0005, 0x0006/0x0007 and 0x0008/0x0009.
	 */
	public static final int SNAC_ADMIN_INFO_REPLY = 0x0003;
	public static final int SNAC_ADMIN_INFO_CHANGE_REQUEST = 0x0004;
	public static final int SNAC_ADMIN_INFO_CHANGE_REPLY = 0x0005;
	public static final int SNAC_ADMIN_ACCT_CONFIRM_REQUEST = 0x0006;
	public static final int SNAC_ADMIN_ACCT_CONFIRM_REPLY = 0x0007;
	public static final int SNAC_ADMIN_ACCT_DELETE_REQUEST = 0x0008;
	public static final int SNAC_ADMIN_ACCT_DELETE_REPLY = 0x0009;

	//GROUP x0008   ************************************

	public static final int POPUP_SNAC_GROUP = 0x0008;
	public static final int POPUP_SNAC_VERSION = 0x0001;

	//SNAC POPUP_SERV
	public static final int SNAC_POPUP_DISPLAY_POPUP = 0x0002;
	/**
	 * The popup tags, 0x0001 to 0x0005, follow the single subtype SNAC_POPUP_DISPLAY_POPUP.
	 * WIDTH_HINT and HEIGHT_HINT here are 0x0003 and 0x0004, while the advert tags of the same
	 * name are 0x000e and 0x000f.
	 */
	public static final int TLV_POPUP_DATA = 0x0001;
	public static final int TLV_POPUP_MORE_INFO_URL = 0x0002;
	public static final int TLV_POPUP_WIDTH_HINT = 0x0003;
	public static final int TLV_POPUP_HEIGHT_HINT = 0x0004;
	public static final int TLV_POPUP_DELAY = 0x0005;

	//GROUP x0009   ************************************

	public static final int BOS_SNAC_GROUP = 0x0009;
	public static final int BOS_SNAC_VERSION = 0x0001;

	//SNAC BOS
	public static final int SNAC_BOS_RIGHTS_QUERY = 0x0002;
	public static final int SNAC_BOS_RIGHTS_REPLY = 0x0003;
	/**
	 * The BOS rights tags 0x0001 and 0x0002 go with SNAC_BOS_RIGHTS_REPLY. Permit and deny lists
	 * each have an add subtype with its delete subtype one above it: 0x0005/0x0006 and
	 * 0x0007/0x0008.
	 */
	public static final int TLV_BOS_RIGHT_MAX_PERMITS = 0x0001;
	public static final int TLV_BOS_RIGHT_MAX_DENIES = 0x0002;
	public static final int SNAC_BOS_SET_GROUP_PERMIT_MASK = 0x0004;
	public static final int SNAC_BOS_ADD_PERM_LIST_ENTRIES = 0x0005;
	public static final int SNAC_BOS_DEL_PERM_LIST_ENTRIES = 0x0006;
	public static final int SNAC_BOS_ADD_DENY_LIST_ENTRIES = 0x0007;
	public static final int SNAC_BOS_DEL_DENY_LIST_ENTRIES = 0x0008;
	public static final int SNAC_BOS_ERR = 0x0009;
	/**
	 * BOS_ERR_WRONG_MODE is the only error value defined for SNAC_BOS_ERR.
	 */
	public static final int BOS_ERR_WRONG_MODE = 0x0001;

	//GROUP x000a   ************************************

	public static final int USER_LOOKUP_SNAC_GROUP = 0x000a;
	public static final int USER_LOOKUP_SNAC_VERSION = 0x0001;

	//SNAC USER_LOOKUP
	public static final int SNAC_USER_LOOKUP_FIND_BY_EMAIL = 0x0002;
	/**
	 * The find request, 0x0002, and its reply, 0x0003, make up the whole lookup group.
	 */
	public static final int SNAC_USER_LOOKUP_FIND_REPLY = 0x0003;

	//GROUP x000b   ************************************

	public static final int STATS_SNAC_GROUP = 0x000b;
	public static final int STATS_SNAC_VERSION = 0x0001;
	//STATS flags (in impression/click-thru flags)
	public static final int STATS_TLV_TAGS_EVENT_IMPRESSION = 0x0001; //client->host
	/**
	 * The STATS_TLV_TAGS_* event tags, 0x0001 to 0x0003, are numbered apart from the STATS
	 * subtypes, 0x0002 to 0x0004. So 0x0002 names both a click-through event and
	 * SNAC_STATS_SET_MIN_REPORT_INTERVAL.
	 */
	public static final int STATS_TLV_TAGS_EVENT_CLICK_THROUGH = 0x0002;
	public static final int STATS_TLV_TAGS_REQ_HOST_ACK = 0x0003;

	//SNAC STATS
	public static final int SNAC_STATS_SET_MIN_REPORT_INTERVAL = 0x0002; //client->host
	public static final int SNAC_STATS_REPORT_EVENTS = 0x0003; //client->host
	public static final int SNAC_STATS_REPORT_ACK = 0x0004; //host->client

	//GROUP x000c   ************************************

	public static final int TRANSLATE_SNAC_GROUP = 0x000c;
	public static final int TRANSLATE_SNAC_VERSION = 0x0001;

	//SNAC TRANSLATE
	public static final int SNAC_TRANSLATE_TRANSLATE_REQUEST = 0x0002;
	/**
	 * The translate group, 0x000c, is the highest group number here and has one request and reply
	 * pair.
	 */
	public static final int SNAC_TRANSLATE_TRANSLATE_REPLY = 0x0003;
}
