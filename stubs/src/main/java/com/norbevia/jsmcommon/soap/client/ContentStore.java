/*
 * Stand-in for the framework's content store (the server behind ContentManagerServiceClientPort): an in-memory
 * tree of content objects read from a content file, queried, updated, added to and deleted from while the process
 * runs (nothing is written back to the file).
 *
 * Loading: ContentStore.load(file), or on first use the file named by the setting "content.file"
 * (CRNProperties). The file is XML (see stubs/example/content.xml):
 *  - The root element (any name) holds the top-level objects. Every object is an element named after its class
 *    (folder, report, output, account, group, ...); the bean is the bibus class of that name (report -> Report),
 *    else BaseAgentDefinition for *AgentDefinition, BaseRSSTask for *RSSTask, else UiClass.
 *  - Attributes: name (defaultName; for accounts also the default userName), storeID (else generated), searchPath
 *    (else derived), file (the object's data, read from a path relative to the content file), capabilities;
 *    any other attribute is a property.
 *  - Child elements: permission (user="userName" or "*", text: permission names, e.g. "read write"; the nearest
 *    object with permission elements decides, none at all means every permission), capabilities (accounts:
 *    capability names, or "all"), members (groups: one search path per line), data (text, encoding="base64", or
 *    file="..."); an element naming a property of the object's bean is that property (text converted to the
 *    property's type; references: one search path per line; arrays of names: separated by blanks); any other
 *    element is a child object.
 *  - Search paths: "/" + class + "[@name='n']" below the parent ("/content" for an unnamed top-level object;
 *    unnamed siblings of one class get "[@storeID='id']" instead); a "namespace" object is CAMID("name") and
 *    its children CAMID("ns:x:name") (x: u for an account, else the first letter of the class: g, r, c).
 * Searches understood: plain paths with / and // steps, class names or *, predicates [@prop='v'] and
 * [containsReferences(@prop, path)]; starts storeID("id"), CAMID("id"), ~ (the requesting account);
 * expandDistributionMembers(path), defaultOutput(path,'burstKey','locale','formats'). Sort orders are ignored:
 * results come in document order.
 * The requesting user is the account whose userName is the header's passport id (without a passport: the account
 * at CAMCredentialPath, a trailing "/credential" allowed); a header naming none is refused unless the call is
 * signed. Unsigned calls see only objects the user may read and change only objects the user may write; a user
 * holds every permission on the own account and below it.
 */
package com.norbevia.jsmcommon.soap.client;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeFactory;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.AncestorInfo;
import com.norbevia.developer.schemas.bibus._3.AncestorInfoArrayProp;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAMPassport;
import com.norbevia.developer.schemas.bibus._3.ClassEnum;
import com.norbevia.developer.schemas.bibus._3.ClassEnumProp;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.GuidProp;
import com.norbevia.developer.schemas.bibus._3.Nil;
import com.norbevia.developer.schemas.bibus._3.NmtokenArrayProp;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.RefProp;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.TokenProp;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

public final class ContentStore
{
	private static final List ALL = Arrays.asList(new String[] {"read", "write", "execute", "setPolicy", "traverse"});
	/** Properties the store computes; an update or add never writes them. */
	private static final List COMPUTED = Arrays.asList(new String[] {"searchPath", "storeID", "objectClass", "ancestors", "permissions"});
	private static final String BIBUS = "com.norbevia.developer.schemas.bibus._3.";

	/** One stored object. */
	static final class Entry
	{
		String cls, id, path;
		boolean fixedPath;
		BaseClass bean;
		Entry parent;
		final List kids = new ArrayList();
		Map policy;
		List members;
		String[] caps;

		String name() { TokenProp t = bean.getDefaultName(); return t == null ? null : t.getValue(); }
	}

	/** An object class the bibus enumeration does not list. */
	static final class StoreClass extends ClassEnum
	{
		StoreClass(String value) { super(value); }
	}

	private static Entry root = new Entry();
	private static final Map ids = new LinkedHashMap();
	private static boolean loaded;
	private static int seq;

	/** Replaces the store by the objects of the given content file. */
	public static synchronized void load(String file) throws Exception
	{
		File f = new File(file).getAbsoluteFile();
		Element top = new SAXReader().read(f).getRootElement();
		root = new Entry();
		root.path = "";
		ids.clear();
		for (Iterator i = top.elementIterator(); i.hasNext();)
			read((Element) i.next(), root, f.getParentFile());
		assignPaths(root);
		loaded = true;
	}

	/** Loads the file named by content.file the first time the store is used after the settings are read. */
	private static synchronized void ensureLoaded()
	{
		if (loaded)
			return;
		String file;
		try {
			file = CRNProperties.getInstance().getProperty("content.file");
		} catch (Exception e) {
			return; // settings not read yet: the store stays empty for now
		}
		try {
			if (file != null && file.trim().length() > 0)
				load(file.trim());
			loaded = true;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot load the content file " + file + ": " + e, e);
		}
	}

	// ---------------------------------------------------------------- reading the content file

	private static void read(Element e, Entry parent, File dir) throws Exception
	{
		Entry n = new Entry();
		n.cls = e.getName();
		n.bean = newBean(n.cls);
		String name = e.attributeValue("name");
		if (name == null && n.bean instanceof Account)
			name = e.attributeValue("userName");
		if (name != null)
			setProp(n.bean, "defaultName", name, null);
		if (n.bean instanceof Account && name != null && e.attributeValue("userName") == null && e.element("userName") == null)
			setProp(n.bean, "userName", name, null);
		n.id = e.attributeValue("storeID");
		for (Iterator i = e.attributeIterator(); i.hasNext();) {
			Attribute a = (Attribute) i.next();
			String k = a.getName();
			if (k.equals("name") || k.equals("storeID") || k.equals("searchPath"))
				continue;
			if (k.equals("file"))
				setData(n, Files.readAllBytes(new File(dir, a.getValue()).toPath()));
			else if (k.equals("capabilities"))
				n.caps = words(a.getValue());
			else
				setProp(n.bean, k, a.getValue(), e);
		}
		List objects = new ArrayList();
		for (Iterator i = e.elementIterator(); i.hasNext();) {
			Element c = (Element) i.next();
			String k = c.getName();
			if (k.equals("permission")) {
				if (n.policy == null)
					n.policy = new HashMap();
				String user = c.attributeValue("user", "*");
				String old = (String) n.policy.get(user);
				n.policy.put(user, (old == null ? "" : old + " ") + c.getTextTrim());
			} else if (k.equals("capabilities"))
				n.caps = words(c.getText());
			else if (k.equals("members"))
				n.members = lines(c.getText());
			else if (k.equals("data")) {
				String file = c.attributeValue("file");
				setData(n, file != null ? Files.readAllBytes(new File(dir, file).toPath())
					: "base64".equals(c.attributeValue("encoding")) ? Base64.getMimeDecoder().decode(c.getTextTrim())
					: c.getText().getBytes("UTF-8"));
			} else if (method(n.bean.getClass(), "set" + cap(k), 1) != null)
				setProp(n.bean, k, c.getText(), c);
			else
				objects.add(c);
		}
		attach(n, parent, e.attributeValue("searchPath"));
		for (int i = 0; i < objects.size(); i++)
			read((Element) objects.get(i), n, dir);
	}

	private static void setData(Entry n, byte[] data) throws Exception
	{
		setProp(n.bean, "data", data, null);
		if (value(getProp(n.bean, "dataSize")) == null && method(n.bean.getClass(), "setDataSize", 1) != null)
			setProp(n.bean, "dataSize", BigInteger.valueOf(data.length), null);
	}

	/** The bean for an object class: the bibus class of that name, else a base class, else UiClass. */
	private static BaseClass newBean(String cls) throws Exception
	{
		String[] tries = {cap(cls), cls.endsWith("AgentDefinition") ? "BaseAgentDefinition" : null,
			cls.endsWith("RSSTask") ? "BaseRSSTask" : null, "UiClass"};
		for (int i = 0; i < tries.length; i++) {
			if (tries[i] == null)
				continue;
			try {
				Class c = Class.forName(BIBUS + tries[i]);
				if (BaseClass.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers()))
					return (BaseClass) c.newInstance();
			} catch (ClassNotFoundException ignore) {
				// try the next
			}
		}
		return new Nil();
	}

	private static void attach(Entry n, Entry parent, String path)
	{
		while (n.id == null || ids.containsKey(n.id))
			n.id = "i" + Integer.toHexString(0x10000 + seq++);
		n.parent = parent;
		parent.kids.add(n);
		ids.put(n.id, n);
		n.fixedPath = path != null;
		n.path = path != null ? path : pathFor(n);
	}

	/** Derives the paths again once all siblings are known (top-down). */
	private static void assignPaths(Entry n)
	{
		for (int i = 0; i < n.kids.size(); i++) {
			Entry k = (Entry) n.kids.get(i);
			if (!k.fixedPath)
				k.path = pathFor(k);
			assignPaths(k);
		}
	}

	private static String pathFor(Entry n)
	{
		Entry p = n.parent;
		String name = n.name();
		if (n.cls.equals("namespace") && p == root)
			return "CAMID(\"" + name + "\")";
		if ("namespace".equals(p.cls))
			return "CAMID(\"" + p.name() + ":" + (n.cls.equals("account") ? 'u' : n.cls.charAt(0)) + ":" + name + "\")";
		String step = n.cls;
		if (name != null)
			step += "[@name=" + (name.indexOf('\'') < 0 ? "'" + name + "'" : "\"" + name + "\"") + "]";
		else
			for (int i = 0; i < p.kids.size(); i++) {
				Entry k = (Entry) p.kids.get(i);
				if (k != n && k.cls.equals(n.cls) && k.name() == null) {
					step += "[@storeID='" + n.id + "']";
					break;
				}
			}
		return p.path + "/" + step;
	}

	// ---------------------------------------------------------------- the operations of the port

	public static synchronized BaseClass[] query(String search, PropEnum[] props, RefProp[] refProps, BiBusHeader h, boolean signed)
		throws SDKClientException, EMFSecurityException
	{
		if (search == null)
			throw new SDKClientException("The query has no search path.");
		Entry user = user(h, signed);
		List found = eval(search, user);
		List out = new ArrayList();
		for (int i = 0; i < found.size(); i++) {
			Entry n = (Entry) found.get(i);
			if (n != root && (signed || perms(n, user).contains("read")))
				out.add(copy(n, props == null ? new PropEnum[] {PropEnum.searchPath} : props, refProps, user));
		}
		return (BaseClass[]) out.toArray(new BaseClass[out.size()]);
	}

	public static synchronized void update(BaseClass[] objects, BiBusHeader h, boolean signed) throws SDKClientException, EMFSecurityException
	{
		Entry user = user(h, signed);
		for (int i = 0; objects != null && i < objects.length; i++) {
			Entry n = find(objects[i], user);
			if (n == null) {
				String path = objects[i] == null ? "null" : pathOf(objects[i]);
				throw new SDKClientException("The object to update does not exist: " + (path == null ? "?" : path));
			}
			checkWrite(n, user, signed);
			store(n, objects[i]);
		}
	}

	/** Adds the objects below the parent; replace and update act on an existing child of that class and name. */
	public static synchronized BaseClass[] add(String parentPath, BaseClass[] objects, String action, BiBusHeader h, boolean signed)
		throws SDKClientException, EMFSecurityException
	{
		Entry user = user(h, signed);
		List parents = parentPath == null ? new ArrayList() : eval(parentPath, user);
		if (parents.isEmpty())
			throw new SDKClientException("The parent object does not exist: " + parentPath);
		Entry p = (Entry) parents.get(0);
		checkWrite(p, user, signed);
		List out = new ArrayList();
		for (int i = 0; objects != null && i < objects.length; i++) {
			BaseClass o = objects[i];
			String cls = o.getObjectClass() != null && o.getObjectClass().getValue() != null ? o.getObjectClass().getValue().getValue()
				: className(o.getClass());
			String name = text(value(getProp(o, "name")));
			if (name == null)
				name = text(value(o.getDefaultName()));
			Entry n = null;
			for (int k = 0; name != null && k < p.kids.size(); k++) {
				Entry c = (Entry) p.kids.get(k);
				if (c.cls.equals(cls) && name.equals(c.name()))
					n = c;
			}
			if (n != null && "update".equals(action))
				store(n, o);
			else {
				if (n != null && !"replace".equals(action))
					throw new SDKClientException("An object named " + name + " already exists in " + p.path);
				if (n != null)
					remove(n);
				n = new Entry();
				n.cls = cls;
				n.bean = (BaseClass) newInstance(o.getClass());
				store(n, o);
				if (name != null) {
					TokenProp t = new TokenProp();
					t.setValue(name);
					n.bean.setDefaultName(t);
				}
				attach(n, p, null);
			}
			out.add(copy(n, new PropEnum[] {PropEnum.searchPath, PropEnum.storeID, PropEnum.defaultName, PropEnum.objectClass}, null, user));
		}
		return (BaseClass[]) out.toArray(new BaseClass[out.size()]);
	}

	public static synchronized int delete(BaseClass[] objects, boolean recursive, BiBusHeader h, boolean signed)
		throws SDKClientException, EMFSecurityException
	{
		Entry user = user(h, signed);
		int count = 0;
		for (int i = 0; objects != null && i < objects.length; i++) {
			Entry n = find(objects[i], user);
			if (n == null)
				continue;
			checkWrite(n, user, signed);
			if (!n.kids.isEmpty() && !recursive)
				throw new SDKClientException("The object has children and the delete is not recursive: " + n.path);
			remove(n);
			count++;
		}
		return count;
	}

	// ---------------------------------------------------------------- sign-in

	/** The search path of the account the header names; EMFSecurityException if it names none. */
	public static synchronized String accountPath(BiBusHeader h) throws EMFSecurityException
	{
		return user(h, false).path;
	}

	/** The capability names listed for the account the header names ("all" stands for every capability). */
	public static synchronized String[] capabilities(BiBusHeader h) throws EMFSecurityException
	{
		String[] caps = user(h, false).caps;
		return caps == null ? new String[0] : (String[]) caps.clone();
	}

	/**
	 * Signs the header in as the account it names (by passport, or by CAMCredentialPath, e.g. for logonAs):
	 * sets the passport id to the account's user name and returns that name.
	 */
	public static synchronized String signIn(BiBusHeader h) throws EMFSecurityException
	{
		String userName = userName(user(h, false));
		CAMPassport passport = new CAMPassport();
		passport.setId(userName);
		h.getCAM().setCAMPassport(passport);
		return userName;
	}

	/**
	 * The account of the request; null (allowed for signed requests only) when the header names none. Every
	 * operation starts here, so the store is loaded here when it is not yet.
	 */
	private static Entry user(BiBusHeader h, boolean signed) throws EMFSecurityException
	{
		ensureLoaded();
		JobBiBusHeaders headers = new JobBiBusHeaders(h);
		Entry u = identify(headers);
		if (u == null && !signed)
			throw new EMFSecurityException("The request does not name an account of the content store (passport "
				+ headers.getPassport() + ").");
		return u;
	}

	/** The passport id is an account's user name; without a passport, the credential path names the account. */
	private static Entry identify(JobBiBusHeaders h)
	{
		String passport = h.getPassport();
		if (passport != null) {
			for (Iterator i = ids.values().iterator(); i.hasNext();) {
				Entry n = (Entry) i.next();
				if (n.bean instanceof Account && passport.equals(userName(n)))
					return n;
			}
			return null;
		}
		String path = h.getCamCredential();
		if (path == null)
			return null;
		if (path.endsWith("/credential"))
			path = path.substring(0, path.length() - "/credential".length());
		try {
			List l = eval(path, null);
			return l.isEmpty() || !(((Entry) l.get(0)).bean instanceof Account) ? null : (Entry) l.get(0);
		} catch (SDKClientException e) {
			return null;
		}
	}

	private static String userName(Entry account)
	{
		StringProp p = ((Account) account.bean).getUserName();
		return p == null ? null : p.getValue();
	}

	/** The permissions of the user on the object: all on the own account, else the nearest policy. */
	private static List perms(Entry n, Entry user)
	{
		if (user == null)
			return ALL;
		for (Entry e = n; e != null; e = e.parent)
			if (e == user)
				return ALL;
		for (Entry e = n; e != null; e = e.parent)
			if (e.policy != null) {
				List l = new ArrayList();
				l.addAll(Arrays.asList(words((String) e.policy.get(userName(user)))));
				l.addAll(Arrays.asList(words((String) e.policy.get("*"))));
				return l;
			}
		return ALL;
	}

	private static void checkWrite(Entry n, Entry user, boolean signed) throws SDKClientException
	{
		if (!signed && !perms(n, user).contains("write"))
			throw new SDKClientException("The user " + userName(user) + " has no write permission on " + n.path);
	}

	// ---------------------------------------------------------------- search paths

	private static List eval(String s, Entry user) throws SDKClientException
	{
		s = s.trim();
		List cur = new ArrayList();
		int i;
		int open = s.indexOf('(');
		String fn = open > 0 ? s.substring(0, open) : "";
		if (fn.equals("storeID") || fn.equals("CAMID") || fn.equals("expandDistributionMembers") || fn.equals("defaultOutput")) {
			int close = closing(s, open);
			String arg = s.substring(open + 1, close);
			if (fn.equals("storeID")) {
				Object n = ids.get(unquote(arg));
				if (n != null)
					cur.add(n);
			} else if (fn.equals("CAMID")) {
				String want = "CAMID(\"" + unquote(arg) + "\")";
				for (Iterator it = ids.values().iterator(); it.hasNext();) {
					Entry n = (Entry) it.next();
					if (want.equals(n.path))
						cur.add(n);
				}
			} else if (fn.equals("expandDistributionMembers"))
				expand(eval(arg, user), cur, new ArrayList(), user);
			else {
				List a = args(arg);
				if (a.size() != 4)
					throw new SDKClientException("defaultOutput needs 4 arguments: " + s);
				defaultOutput(eval((String) a.get(0), user), unquote((String) a.get(1)), unquote((String) a.get(2)),
					words(unquote((String) a.get(3))), cur);
			}
			i = close + 1;
		} else if (s.startsWith("~")) {
			if (user != null)
				cur.add(user);
			i = 1;
		} else if (s.startsWith("/")) {
			cur.add(root);
			i = 0;
		} else
			throw new SDKClientException("Unsupported search path: " + s);
		while (i < s.length()) {
			if (s.charAt(i) != '/')
				throw new SDKClientException("Unsupported search path: " + s);
			boolean deep = s.startsWith("//", i);
			i += deep ? 2 : 1;
			int j = i;
			while (j < s.length() && s.charAt(j) != '/' && s.charAt(j) != '[')
				j++;
			String test = s.substring(i, j).trim();
			List preds = new ArrayList();
			while (j < s.length() && s.charAt(j) == '[') {
				int k = closing(s, j);
				preds.add(s.substring(j + 1, k).trim());
				j = k + 1;
			}
			List next = new ArrayList();
			for (int c = 0; c < cur.size(); c++)
				collect((Entry) cur.get(c), deep, test, preds, user, next);
			cur = next;
			i = j;
		}
		return cur;
	}

	private static void collect(Entry from, boolean deep, String test, List preds, Entry user, List out) throws SDKClientException
	{
		for (int i = 0; i < from.kids.size(); i++) {
			Entry k = (Entry) from.kids.get(i);
			if ((test.equals("*") || test.equals(k.cls)) && !out.contains(k) && matches(k, preds, user))
				out.add(k);
			if (deep)
				collect(k, true, test, preds, user, out);
		}
	}

	private static boolean matches(Entry n, List preds, Entry user) throws SDKClientException
	{
		for (int i = 0; i < preds.size(); i++) {
			String p = (String) preds.get(i);
			if (p.startsWith("containsReferences(")) {
				List a = args(p.substring(p.indexOf('(') + 1, closing(p, p.indexOf('('))));
				String prop = ((String) a.get(0)).trim().substring(1);
				List targets = eval((String) a.get(1), user);
				boolean hit = false;
				Object refs = value(getProp(n.bean, prop));
				for (int r = 0; refs instanceof BaseClass[] && r < ((BaseClass[]) refs).length && !hit; r++) {
					Entry t = resolve((BaseClass) ((BaseClass[]) refs)[r]);
					hit = t != null && targets.contains(t);
				}
				if (!hit)
					return false;
			} else if (p.startsWith("@") && p.indexOf('=') > 0) {
				String prop = p.substring(1, p.indexOf('=')).trim();
				if (!texts(n, prop).contains(unquote(p.substring(p.indexOf('=') + 1))))
					return false;
			} else
				throw new SDKClientException("Unsupported predicate: [" + p + "]");
		}
		return true;
	}

	/** The texts of a property for predicates: name is the defaultName; arrays give one text per item. */
	private static List texts(Entry n, String prop)
	{
		List l = new ArrayList();
		if (prop.equals("name") || prop.equals("defaultName"))
			l.add(n.name());
		else if (prop.equals("storeID"))
			l.add(n.id);
		else if (prop.equals("searchPath"))
			l.add(n.path);
		else if (prop.equals("objectClass"))
			l.add(n.cls);
		else {
			Object v = value(getProp(n.bean, prop));
			if (v != null && v.getClass().isArray())
				for (int i = 0; i < Array.getLength(v); i++)
					l.add(text(Array.get(v, i)));
			else
				l.add(text(v));
		}
		return l;
	}

	/** Groups (objects with members) give their members, recursively; other objects give themselves. */
	private static void expand(List from, List out, List seen, Entry user) throws SDKClientException
	{
		for (int i = 0; i < from.size(); i++) {
			Entry n = (Entry) from.get(i);
			if (seen.contains(n))
				continue;
			seen.add(n);
			if (n.members == null) {
				if (!out.contains(n))
					out.add(n);
			} else
				for (int m = 0; m < n.members.size(); m++)
					expand(eval((String) n.members.get(m), user), out, seen, user);
		}
	}

	/** The last output (self or below, document order) of each object matching the format list, burst key and locale. */
	private static void defaultOutput(List from, String burstKey, String locale, String[] formats, List out)
	{
		for (int i = 0; i < from.size(); i++) {
			List all = new ArrayList();
			all.add(from.get(i));
			for (int k = 0; k < all.size(); k++)
				all.addAll(((Entry) all.get(k)).kids);
			Entry best = null;
			for (int k = 0; k < all.size(); k++) {
				Entry o = (Entry) all.get(k);
				if (o.cls.equals("output") && (formats.length == 0 || Arrays.asList(formats).contains(text(value(getProp(o.bean, "format")))))
					&& (burstKey.length() == 0 || burstKey.equals(text(value(getProp(o.bean, "burstKey")))))
					&& (locale.length() == 0 || locale.equals(text(value(getProp(o.bean, "locale"))))))
					best = o;
			}
			if (best != null && !out.contains(best))
				out.add(best);
		}
	}

	/** The stored object a reference names, or null. */
	private static Entry resolve(BaseClass ref)
	{
		try {
			return find(ref, null);
		} catch (SDKClientException e) {
			return null;
		}
	}

	/** The stored object by storeID, else by search path; null if there is none. */
	private static Entry find(BaseClass o, Entry user) throws SDKClientException
	{
		if (o == null)
			return null;
		if (o.getStoreID() != null && o.getStoreID().getValue() != null) {
			Entry n = (Entry) ids.get(o.getStoreID().getValue().get_value());
			if (n != null)
				return n;
		}
		String path = o.getSearchPath() == null ? null : o.getSearchPath().getValue();
		List l = path == null ? new ArrayList() : eval(path, user);
		return l.isEmpty() || l.get(0) == root ? null : (Entry) l.get(0);
	}

	/** The object's search path, else its storeID("...") path; null when it has neither. */
	private static String pathOf(BaseClass o)
	{
		return o.getSearchPath() != null ? o.getSearchPath().getValue() : o.getStoreID() != null && o.getStoreID().getValue() != null
			? ObjectModelUtil.getSearchPath(o.getStoreID().getValue()).get_value() : null;
	}

	private static void remove(Entry n)
	{
		n.parent.kids.remove(n);
		List all = new ArrayList();
		all.add(n);
		for (int k = 0; k < all.size(); k++) {
			ids.remove(((Entry) all.get(k)).id);
			all.addAll(((Entry) all.get(k)).kids);
		}
	}

	/** Index of the bracket closing the one at open, skipping quoted text. */
	private static int closing(String s, int open) throws SDKClientException
	{
		int depth = 0;
		for (int i = open; i < s.length(); i = endOfQuote(s, i) + 1) {
			char c = s.charAt(i);
			if (c == '(' || c == '[')
				depth++;
			else if ((c == ')' || c == ']') && --depth == 0)
				return i;
		}
		throw new SDKClientException("Unbalanced brackets in search path: " + s);
	}

	/** Splits function arguments at the commas outside brackets and quotes. */
	private static List args(String s) throws SDKClientException
	{
		List l = new ArrayList();
		int start = 0;
		for (int i = 0; i < s.length(); i = endOfQuote(s, i) + 1) {
			char c = s.charAt(i);
			if (c == '(' || c == '[')
				i = closing(s, i);
			else if (c == ',') {
				l.add(s.substring(start, i).trim());
				start = i + 1;
			}
		}
		l.add(s.substring(start).trim());
		return l;
	}

	/** For a quote at i, the index of the quote closing it (the end of s when none does); else i. */
	private static int endOfQuote(String s, int i)
	{
		char c = s.charAt(i);
		if (c != '\'' && c != '"')
			return i;
		int end = s.indexOf(c, i + 1);
		return end < 0 ? s.length() : end;
	}

	private static String unquote(String s)
	{
		s = s.trim();
		if (s.length() >= 2 && (s.charAt(0) == '\'' || s.charAt(0) == '"') && s.charAt(s.length() - 1) == s.charAt(0))
			return s.substring(1, s.length() - 1);
		return s;
	}

	// ---------------------------------------------------------------- properties

	/** A new bean of the object's class holding the asked properties (references filled as the refProps say). */
	private static BaseClass copy(Entry n, PropEnum[] props, RefProp[] refProps, Entry user)
	{
		BaseClass b = (BaseClass) newInstance(n.bean.getClass());
		for (int i = 0; i < props.length; i++) {
			if (props[i] == null)
				continue;
			String p = props[i].getValue();
			Method set = method(b.getClass(), "set" + cap(p), 1);
			if (set == null)
				continue;
			Object w;
			if (p.equals("searchPath")) {
				StringProp sp = new StringProp();
				sp.setValue(n.path);
				w = sp;
			} else if (p.equals("storeID")) {
				GuidProp g = new GuidProp();
				g.setValue(new Guid(n.id));
				w = g;
			} else if (p.equals("objectClass")) {
				ClassEnumProp c = new ClassEnumProp();
				c.setValue(classEnum(n.cls));
				w = c;
			} else if (p.equals("ancestors")) {
				List l = new ArrayList();
				for (Entry a = n.parent; a != null && a != root; a = a.parent) {
					AncestorInfo info = new AncestorInfo();
					info.setTitle(a.name());
					info.setObjectClass(classEnum(a.cls));
					info.setSearchPath(a.path);
					info.setStoreID(new Guid(a.id));
					l.add(0, info);
				}
				AncestorInfoArrayProp ap = new AncestorInfoArrayProp();
				ap.setValue((AncestorInfo[]) l.toArray(new AncestorInfo[l.size()]));
				w = ap;
			} else if (p.equals("permissions")) {
				NmtokenArrayProp np = new NmtokenArrayProp();
				np.setValue((String[]) new LinkedHashSet(perms(n, user)).toArray(new String[0]));
				w = np;
			} else {
				w = getProp(n.bean, p);
				if (w == null)
					w = newInstance(set.getParameterTypes()[0]);
				else if (value(w) instanceof BaseClass[])
					w = refsOut(w, p, refProps, user);
				else
					w = deepCopy(w);
			}
			invoke(set, b, new Object[] {w});
		}
		return b;
	}

	/** References as beans of the referenced class with their searchPath and the refProps asked for them. */
	private static Object refsOut(Object w, String prop, RefProp[] refProps, Entry user)
	{
		List props = new ArrayList();
		props.add(PropEnum.searchPath);
		for (int i = 0; refProps != null && i < refProps.length; i++)
			if (refProps[i] != null && refProps[i].getRefPropName() != null && prop.equals(refProps[i].getRefPropName().getValue())
				&& refProps[i].getProperties() != null)
				props.addAll(Arrays.asList(refProps[i].getProperties()));
		BaseClass[] refs = (BaseClass[]) value(w);
		BaseClass[] out = new BaseClass[refs.length];
		for (int i = 0; i < refs.length; i++) {
			Entry t = resolve(refs[i]);
			out[i] = t != null ? copy(t, (PropEnum[]) props.toArray(new PropEnum[props.size()]), null, user) : refs[i];
		}
		Object copy = newInstance(w.getClass());
		invoke(method(w.getClass(), "setValue", 1), copy, new Object[] {deepCopy(out)});
		return copy;
	}

	/** Writes every property set on the given object into the stored one (references kept as search paths). */
	private static void store(Entry n, BaseClass o)
	{
		Method[] ms = o.getClass().getMethods();
		for (int i = 0; i < ms.length; i++) {
			String m = ms[i].getName();
			if (!m.startsWith("get") || ms[i].getParameterTypes().length != 0 || !ms[i].getReturnType().getName().endsWith("Prop"))
				continue;
			String p = Character.toLowerCase(m.charAt(3)) + m.substring(4);
			Object w = invoke(ms[i], o, new Object[0]);
			Method set = method(n.bean.getClass(), "set" + cap(p), 1);
			if (w == null || COMPUTED.contains(p) || set == null)
				continue;
			Object v = value(w);
			if (v instanceof BaseClass[]) {
				BaseClass[] refs = (BaseClass[]) v;
				List l = new ArrayList();
				for (int r = 0; r < refs.length; r++) {
					String path = refs[r] == null ? null : pathOf(refs[r]);
					if (path != null)
						l.add(ref(path));
				}
				w = newInstance(w.getClass());
				invoke(method(w.getClass(), "setValue", 1), w, new Object[] {l.toArray(new BaseClass[l.size()])});
			} else
				w = deepCopy(w);
			invoke(set, n.bean, new Object[] {w});
		}
	}

	private static Nil ref(String path)
	{
		Nil r = new Nil();
		StringProp sp = new StringProp();
		sp.setValue(path.trim());
		r.setSearchPath(sp);
		return r;
	}

	/** Sets a property from text (converted to the type the property's value has) or from a typed value. */
	private static void setProp(Object bean, String prop, Object v, Element e) throws Exception
	{
		Method set = method(bean.getClass(), "set" + cap(prop), 1);
		if (set == null)
			throw new IllegalArgumentException(bean.getClass().getSimpleName() + " has no property " + prop);
		Object w = set.getParameterTypes()[0].newInstance();
		Method sv = method(w.getClass(), "setValue", 1);
		Class vc = sv.getParameterTypes()[0];
		sv.invoke(w, new Object[] {v instanceof String ? convert((String) v, vc, e) : v});
		set.invoke(bean, new Object[] {w});
	}

	private static Object convert(String t, Class vc, Element e) throws Exception
	{
		if (vc == String.class)
			return t.trim();
		if (vc == boolean.class || vc == Boolean.class)
			return Boolean.valueOf(t.trim());
		if (vc == BigInteger.class)
			return new BigInteger(t.trim());
		if (vc == int.class || vc == Integer.class)
			return Integer.valueOf(t.trim());
		if (vc == long.class || vc == Long.class)
			return Long.valueOf(t.trim());
		if (vc == byte[].class)
			return t.getBytes("UTF-8");
		if (Calendar.class.isAssignableFrom(vc))
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(t.trim()).toGregorianCalendar();
		if (vc.isArray()) {
			Class c = vc.getComponentType();
			List l = new ArrayList();
			if (BaseClass.class.isAssignableFrom(c)) {
				List paths = lines(t);
				for (int i = 0; i < paths.size(); i++)
					l.add(ref((String) paths.get(i)));
			} else if (method(c, "setLocale", 1) != null) {
				Object item = c.newInstance();
				method(c, "setLocale", 1).invoke(item, new Object[] {e == null ? "en" : e.attributeValue("locale", "en")});
				method(c, "setValue", 1).invoke(item, new Object[] {t.trim()});
				l.add(item);
			} else {
				List parts = t.indexOf('\n') >= 0 ? lines(t) : Arrays.asList(words(t));
				for (int i = 0; i < parts.size(); i++)
					l.add(convert((String) parts.get(i), c, e));
			}
			Object a = Array.newInstance(c, l.size());
			for (int i = 0; i < l.size(); i++)
				Array.set(a, i, l.get(i));
			return a;
		}
		try {
			return vc.getMethod("fromString", new Class[] {String.class}).invoke(null, new Object[] {t.trim()});
		} catch (NoSuchMethodException notEnum) {
			return vc.getConstructor(new Class[] {String.class}).newInstance(new Object[] {t.trim()});
		}
	}

	private static ClassEnum classEnum(String cls)
	{
		try {
			return ClassEnum.fromValue(cls);
		} catch (IllegalArgumentException unknown) {
			return new StoreClass(cls);
		}
	}

	/** The object class of a bean class: URL -> URL, RunTimeState -> runTimeState. */
	private static String className(Class c)
	{
		String s = c.getSimpleName();
		return s.length() > 1 && Character.isUpperCase(s.charAt(1)) ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
	}

	private static Object getProp(Object bean, String prop)
	{
		Method m = method(bean.getClass(), "get" + cap(prop), 0);
		return m == null ? null : invoke(m, bean, new Object[0]);
	}

	/** The value held by a property wrapper (getValue or isValue). */
	private static Object value(Object w)
	{
		if (w == null)
			return null;
		Method m = method(w.getClass(), "getValue", 0);
		if (m == null)
			m = method(w.getClass(), "isValue", 0);
		return m == null ? null : invoke(m, w, new Object[0]);
	}

	/** The text of a value: strings as they are, else get_value() or getValue() (first item of an array), else toString(). */
	private static String text(Object v)
	{
		if (v == null || v instanceof String)
			return (String) v;
		if (v.getClass().isArray())
			return Array.getLength(v) == 0 ? null : text(Array.get(v, 0));
		Method m = method(v.getClass(), "get_value", 0);
		if (m == null)
			m = method(v.getClass(), "getValue", 0);
		return m == null ? String.valueOf(v) : text(invoke(m, v, new Object[0]));
	}

	private static Method method(Class c, String name, int args)
	{
		Method[] ms = c.getMethods();
		for (int i = 0; i < ms.length; i++)
			if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args)
				return ms[i];
		return null;
	}

	private static Object invoke(Method m, Object target, Object[] args)
	{
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(m.getName() + ": " + e.getCause(), e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(m.getName() + ": " + e, e);
		}
	}

	private static Object newInstance(Class c)
	{
		try {
			return c.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create " + c.getName() + ": " + e, e);
		}
	}

	/** A copy sharing nothing with the stored value, so callers' changes reach the store only through update. */
	private static Object deepCopy(Object o)
	{
		try {
			return BiBusUtilities.serialCopy(o);
		} catch (Exception notSerializable) {
			return o;
		}
	}

	private static String cap(String s)
	{
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	private static String[] words(String s)
	{
		return s == null || s.trim().length() == 0 ? new String[0] : s.trim().split("\\s+");
	}

	private static List lines(String s)
	{
		List l = new ArrayList();
		String[] parts = s.split("\n");
		for (int i = 0; i < parts.length; i++)
			if (parts[i].trim().length() > 0)
				l.add(parts[i].trim());
		return l;
	}
}
