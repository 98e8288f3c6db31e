' Lists the running sshd.exe processes (Windows 2000), one a line:
' [ProcesPID]:<pid>[ProcesParentPID]:<parent pid>[CommandLine]:<command line>
' Where the CommandLine property cannot be read, the command line stays empty and
' [WARNING]:<the error text> ends the line.
Option Explicit

Dim wmi, process, commandLine, warning

Set wmi = GetObject("winmgmts:{impersonationLevel=impersonate}!\\.\root\cimv2")
For Each process In wmi.ExecQuery("SELECT * FROM Win32_Process WHERE Name = 'sshd.exe'")
	warning = ""
	On Error Resume Next
	commandLine = process.CommandLine
	If Err.Number <> 0 Then
		commandLine = ""
		warning = "[WARNING]:" & Err.Description
		Err.Clear
	End If
	On Error GoTo 0
	If IsNull(commandLine) Then commandLine = ""
	WScript.Echo "[ProcesPID]:" & process.ProcessId & "[ProcesParentPID]:" & process.ParentProcessId _
		& "[CommandLine]:" & commandLine & warning
Next
