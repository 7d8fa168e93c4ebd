<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<html>
<head><title><spring:message code="mail.title"/></title></head>
<body>
<h1><spring:message code="mail.title"/></h1>
<form:form commandName="mail" method="post" action="mail.html" acceptCharset="UTF-8">
    <form:errors element="p"/>
    <p><spring:message code="mail.from"/>: <form:input path="from"/></p>
    <p><spring:message code="mail.to"/>: <form:input path="to"/> <form:errors path="to"/></p>
    <p><spring:message code="mail.subject"/>: <form:input path="subject"/></p>
    <p><spring:message code="mail.body"/>:<br><form:textarea path="body"/></p>
    <p><button type="submit"><spring:message code="mail.send"/></button></p>
</form:form>
</body>
</html>
