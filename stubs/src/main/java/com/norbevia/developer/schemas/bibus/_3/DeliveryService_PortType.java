/* Stand-in for the reporting server's web-service schema type: the operations of the delivery service port. */
package com.norbevia.developer.schemas.bibus._3;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DeliveryService_PortType extends Remote {
	AsynchReply run(SearchPathSingleObject objectPath, ParameterValue[] parameterValues, Option[] options) throws RemoteException;

	AsynchReply runSpecification(AsynchSpecification specification, ParameterValue[] parameterValues, Option[] options) throws RemoteException;

	AsynchReply validate(SearchPathSingleObject objectPath, ParameterValue[] parameterValues, Option[] options) throws RemoteException;

	AsynchReply validateSpecification(AsynchSpecification specification, ParameterValue[] parameterValues, Option[] options) throws RemoteException;

	AsynchReply wait(AsynchRequest conversation, ParameterValue[] parameterValues, Option[] options) throws RemoteException;

	void cancel(AsynchRequest conversation) throws RemoteException;

	void release(AsynchRequest conversation) throws RemoteException;

	void setTestProperties(String[] names, String[] values) throws RemoteException;

	AsynchReply addNotification(SearchPathSingleObject objectPath) throws RemoteException;

	AsynchReply clearNotifications(SearchPathSingleObject objectPath) throws RemoteException;

	AsynchReply deleteAllNotifications() throws RemoteException;

	AsynchReply deleteNotification(SearchPathSingleObject objectPath) throws RemoteException;

	AsynchReply queryNotification(SearchPathSingleObject objectPath) throws RemoteException;

	BaseClass getNotificationList(SearchPathSingleObject objectPath) throws RemoteException;
}
