<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<html>
<body>
<p><spring:message code="mail.sent"/> <b id="refnum">${refNum}</b></p>
<p><a href="mail.html"><spring:message code="mail.title"/></a></p>
</body>
</html>
