-- Tables of the mail queue (EMailQueue) and of the reference numbers (EMailInterface.getRefNum), for MariaDB.
CREATE TABLE IF NOT EXISTS email_queue (
    id INT AUTO_INCREMENT PRIMARY KEY,
    mailfrom VARCHAR(255) NOT NULL,
    mailto TEXT,
    cc TEXT,
    bcc TEXT,
    subject VARCHAR(255),
    created DATETIME NOT NULL,
    body LONGTEXT NOT NULL,
    -- NEW, SENDING, RETRY or ERROR
    status VARCHAR(10) NOT NULL,
    -- when status last changed
    updated DATETIME NOT NULL
);

CREATE TABLE IF NOT EXISTS email_refnum (
    refdate DATE NOT NULL,
    counter INT NOT NULL
);

INSERT INTO email_refnum (refdate, counter)
SELECT CURRENT_DATE, 1 FROM DUAL WHERE NOT EXISTS (SELECT * FROM email_refnum);
