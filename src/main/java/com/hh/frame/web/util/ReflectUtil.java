package com.hh.frame.web.util;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;

/**
 * 反射工具
 */
public class ReflectUtil{

	/**
	 * 设置对象属性值
	 * @param obj 对象
	 * @param fieldName 对象属性名
	 * @param value 属性值
	 * @throws IntrospectionException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	public static void setFieldValue(Object obj,String fieldName,Object value) 
			throws IntrospectionException, IllegalAccessException, 
			IllegalArgumentException, InvocationTargetException{
		PropertyDescriptor pd = new PropertyDescriptor(fieldName, obj.getClass());
	    Method methodSet = pd.getWriteMethod();
	    methodSet.invoke(obj, value);
	}
	
	/**
	 * 获取对象指定属性值
	 * @param obj 对象
	 * @param fieldName 对象属性名
	 * @return 属性值
	 * @throws IntrospectionException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	public static Object getFieldValue(Object obj,String fieldName) 
			throws IntrospectionException, IllegalAccessException, 
			IllegalArgumentException, InvocationTargetException{
		PropertyDescriptor pd = new PropertyDescriptor(fieldName, obj.getClass());
		Method methodGet = pd.getReadMethod();
		return methodGet.invoke(obj);
	}
	
	/**
	 * 获取实体类中声明的某字段
	 * @param clazz 实体类
	 * @param fieldName 字段名
	 * @return
	 * @throws NoSuchFieldException
	 * @throws SecurityException
	 */
	public static Field getField(Class<?> clazz,String fieldName) 
			throws NoSuchFieldException, SecurityException{
		return clazz.getDeclaredField(fieldName);
	}
	
	/**
	 * 判断实体类是否存在某字段
	 * @param clazz 实体类
	 * @param fieldName 字段名
	 * @return
	 * @throws NoSuchFieldException
	 * @throws SecurityException
	 */
	public static boolean checkExitsField(Class<?> clazz,String fieldName) 
			throws NoSuchFieldException, SecurityException{
		try {
			return getField(clazz, fieldName) != null;
		} catch (NoSuchFieldException e) {
			return false;
		}
	}
	
	/**
	 * 获取字段的类型
	 * @param clazz 实体类
	 * @param fieldName 字段名
	 * @return
	 * @throws NoSuchFieldException
	 * @throws SecurityException
	 */
	public static Class<?> getFieldType(Class<?> clazz,String fieldName) 
			throws NoSuchFieldException, SecurityException{
		Field field = getField(clazz, fieldName);
		if(field != null){
			return field.getType();
		}
		return null;
	}
	
	/**
	 * 根据名字获取类
	 * @param className 类的名字
	 * @return
	 */
	public static Class<?> getClassByName(String className){
		if(StringUtils.isNotBlank(className)){
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * 获取该类的默认无参实例
	 * @param clazz 类
	 * @return
	 */
	public static Object newInstance(Class<?> clazz){
		try {
			return clazz.newInstance();
		} catch (InstantiationException
				| IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
