package net.lorrerel.GUI.renderers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.common.BeanPropertyHelper;

public class BeanRenderer extends DefaultRenderer {

	private static final Logger LOG = Logger.getLogger(BeanRenderer.class.getName());
	private BeanPropertyHelper beanHelper;

	/**
	 * Constructor.
	 * 
	 * @param beanHelper
	 *            Bean for extracting value as String to display
	 */
	public BeanRenderer(BeanPropertyHelper beanHelper) {
		super();
		if (beanHelper == null) {
			throw new NullPointerException("beanHelper");
		}
		this.beanHelper = beanHelper;
	}

	public BeanPropertyHelper getNameBeanHelper() {
		return this.beanHelper;
	}

	/**
	 * Returns the text to display on the line based from the result of the
	 * bean helper.
	 * 
	 * @param value
	 *            Object to extract the string from
	 * @return The string to display
	 */
	@Override
	protected String getDisplayValue(Object value) {
		return BeanRenderer.getDisplayValue(this.beanHelper, value, value);
	}

	/**
	 * A null result becomes the text "null", unlike toDisplayString, which returns an empty
	 * string.
	 */
	static String getDisplayValue(BeanPropertyHelper bean, Object source,
			Object defaultValue) {
		Object value = getValue(bean, source, defaultValue, Object.class);
		return value != null ? value.toString() : "null";
	}

	/**
	 * Any null source, null result or result not assignable to expectedClass yields defaultValue;
	 * reflection access and invocation failures are logged and also yield defaultValue.
	 */
	static Object getValue(BeanPropertyHelper bean, Object source,
            Object defaultValue, Class expectedClass) {
		Object result;
		try {
			if (source == null) {
				result = defaultValue;
			} else {
				// The read method is looked up on the runtime class of each source, so mixed types
				// in one list are each resolved separately.
				Method method = bean.getReadMethod(source.getClass());
				Object obj = method.invoke(source);
				if (obj != null) {
					if (expectedClass.isAssignableFrom(obj.getClass())) {
						result = obj;
					} else {
						result = defaultValue;
					}
				} else {
					result = defaultValue;
				}
			}
		} catch (IllegalAccessException ex) {
			LOG.log(Level.SEVERE, "Method: " + bean.getName(), ex);
			result = defaultValue;
		} catch (InvocationTargetException ex) {
			LOG.log(Level.SEVERE, "Method: " + bean.getName(), ex);
			result = defaultValue;
		}

		return result;
	}
}
