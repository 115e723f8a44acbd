/*
 * Keeps resources in a concurrent in-memory map keyed by resource id, and stores and hands back
 * copies made through the XML conversion, so callers never share objects with the map. putMms
 * fills a default expiry, then picks or builds an id, then stores the copy. getMms looks the id
 * up, removes an expired entry lazily on that read, and returns a fresh copy.
 */
package com.altaza.rescenter;

import com.altaza.base.util.Timestamp;
import com.altaza.rescenter.base.IResEntity;
import com.altaza.rescenter.util.ResEntityUtil;
import com.altaza.rescenter.util.ResourceRuntimeException;
import com.altaza.rescenter.util.StatusCode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 内存中的资源中心。资源id：客户端id（2位）+ yyMMddHHmmss + 序号（4位）+ 有效天数（4位）
 */
public class CommonResourceCenter implements ICommonResourceCenter {

	private static final long DAY = 24 * 60 * 60 * 1000L;

	/**
	 * 未给有效期时的默认有效天数
	 */
	private static final int DEFAULT_KEEP_DAY = 7;

	/**
	 * Resource id to stored copy; the concurrent map lets gets and puts run from several threads.
	 */
	private final Map<String, IResEntity> resources = new ConcurrentHashMap<String, IResEntity>();
	/**
	 * Shared counter for the four-digit sequence part of generated ids; it is taken modulo 10000,
	 * so that part cycles from 0000 to 9999.
	 */
	private final AtomicInteger sequence = new AtomicInteger();

	@Override
	public IResEntity getMms(String resourceId) throws ResourceRuntimeException {
		IResEntity resource = resources.get(resourceId);
		if (resource == null) {
			throw new ResourceRuntimeException(1103, StatusCode.getErrorText(1103));
		}
		// The stored LXT expiry is turned back into milliseconds; anything strictly before now
		// counts as expired.
		if (Timestamp.toStandardTime(resource.getCore().getTimestamp()) < System.currentTimeMillis()) {
			// The two-argument remove drops the entry only if it still maps to this object, so a
			// resource put under the same id meanwhile survives; the next get of an evicted id
			// reports 1103.
			resources.remove(resourceId, resource);
			throw new ResourceRuntimeException(1104, StatusCode.getErrorText(1104));
		}
		return copy(resource);
	}

	@Override
	public String putMms(IResEntity resource, String resourceId, boolean overwrite) throws ResourceRuntimeException {
		long now = System.currentTimeMillis();
		IResEntity stored = copy(resource);
		// Timestamp 0 means no expiry was given; the default is now plus 7 days.
		if (stored.getCore().getTimestamp() == 0) {
			stored.getCore().setTimestamp(Timestamp.toLxtTime(now + DEFAULT_KEEP_DAY * DAY));
		}
		// Id priority: the explicit resourceId, then the resource's own nid, else a generated one.
		String id = resourceId != null ? resourceId : stored.getNid();
		if (id == null) {
			// Remaining days rounded, capped at 9999 to stay four digits; an expiry 30 days ahead
			// gives just under 30.0, which rounds to 30 and becomes 0030.
			long keepDay = Math.min(9999, Math.round((Timestamp.toStandardTime(stored.getCore().getTimestamp()) - now) / (double) DAY));
			// Client 3 gives 03, then 12 time digits, 4 sequence digits and 4 day digits, 22
			// characters in all.
			id = String.format("%02d%s%04d%04d", stored.getCore().getClientID(),
					new SimpleDateFormat("yyMMddHHmmss").format(new Date(now)), sequence.getAndIncrement() % 10000, keepDay);
		}
		stored.setNid(id);
		// Without overwrite, putIfAbsent checks and inserts in one atomic step, so two puts racing
		// for one id cannot both succeed.
		if (overwrite) {
			resources.put(id, stored);
		} else if (resources.putIfAbsent(id, stored) != null) {
			throw new ResourceRuntimeException(1107, StatusCode.getErrorText(1107));
		}
		return id;
	}

	/**
	 * 经xml元素复制资源，使存入和取出的资源互不影响
	 */
	private static IResEntity copy(IResEntity resource) {
		Element element = DocumentHelper.createElement("resource");
		ResEntityUtil.entity2Element(resource, element);
		return ResEntityUtil.element2Entity(element);
	}
}
