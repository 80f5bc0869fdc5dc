#!/bin/bash
# Starts the stand-ins for outside servers (see README, "Stand-ins") in the background, from the built classes.
cd "$(dirname "$0")/.."
CP="target/classes:$(cat target/classpath.txt 2>/dev/null)"
nohup java -cp "$CP" stub.FtpServerStub 21 target/ftp-home raymedi raymedi > target/ftp-server.log 2>&1 &
nohup java -cp "$CP" stub.NotificationService 9031 > target/notification-service.log 2>&1 &
nohup java -cp "$CP" stub.OpenIdProvider 9030 > target/openid-provider.log 2>&1 &
nohup java -cp "$CP" stub.LicenseServer 9040 > target/license-server.log 2>&1 &
nohup java -cp "$CP" stub.SmsGateway 9025 > target/sms-gateway.log 2>&1 &
nohup java -cp "$CP" stub.SmtpServer 9026 > target/smtp-server.log 2>&1 &
nohup java -cp "$CP" stub.I18nResourceServer 9035 stubs/i18n > target/i18n-resource-server.log 2>&1 &
nohup java -cp "$CP" stub.LocalPrintService 6969 target/print-jobs > target/print-service.log 2>&1 &
