<% response.sendRedirect("mail.html"); %>
