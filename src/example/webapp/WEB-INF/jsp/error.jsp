<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<body>
<h1>${message}</h1>
<pre>${exception}</pre>
</body>
</html>
