@echo off
rem Runs the SmartAdvisor feeder client from the package's feeder\ directory (where it finds conf\, files\,
rem db\ and writes logs\); its exit code is the feeder's (Main.ExitCode).
cd /d "%~dp0.."
java -Dlog4j.configuration=file:conf/log4j.xml -cp "lib/*" com.calrivia.sdk.feeder.Main %*
exit /b %ERRORLEVEL%
